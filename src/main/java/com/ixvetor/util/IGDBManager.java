/*
 * Keeps one process-wide SQLite database, copied from a bundled asset into internal storage, and
 * reads and writes four tables through it: playlists, their music tracks, group lists and the
 * discovered devices of each group. Each public call sets m_strTableName, opens the database
 * (copying the asset first if the file is missing), does its work and closes the handle again, so
 * no connection stays open between calls. Writes and the record count run inside a transaction
 * whose success flag is set only after all the work finishes, so an exception rolls the whole
 * batch back. In the write methods a caught SQLiteException is printed and becomes a false result
 * instead of reaching the caller. Because the instance is shared, m_objDB and m_strTableName are
 * shared by every caller of sharedDBManager.
 */
package com.ixvetor.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixvetor.BaseUtil;
import com.torvovan.ContentItem;
import com.ixvetor.R;
import com.ixvetor.listsdata.ContentGroupList;
import com.ixvetor.listsdata.ContentList;
import com.ixvetor.listsdata.ContentListType;
import com.ixvetor.listsdata.Grouplist;
import com.ixvetor.listsdata.Playlist;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class IGDBManager
{

    /**
     * Directory that holds the database copy; it is assigned only in copyDB, so it stays null
     * until the first copy attempt.
     */
    private String m_strDBPath;
    /**
     * Read once from string resources in the constructor; used both for the asset name under
     * database/ and for the file name in internal storage.
     */
    private String m_strDBFileName;
    /**
     * Open handle, or null while closed; openDB opens only when this is null and closeDB resets
     * it, so the two must stay paired.
     */
    private SQLiteDatabase m_objDB;
    private Context m_ctx;
    /**
     * Overwritten by every public method before it builds its query, so it carries no meaning from
     * one call to the next.
     */
    private String m_strTableName;

    // Singleton
    private static volatile IGDBManager _SharedIGDBManager;

    /**
     * Reads the file name at once, so the DATABASE_NAME resource must exist when the first
     * instance is created.
     */
    private IGDBManager( Context ctx )
    {
        m_ctx = ctx;
        m_strDBFileName = m_ctx.getString( R.string.DATABASE_NAME );
    }

    /**
     * Returns the one shared instance; the context from the first call is kept and later context
     * arguments are ignored. The outer null check skips locking once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static IGDBManager sharedDBManager( Context ctx )
    {
        if( _SharedIGDBManager == null )
        {
            synchronized( IGDBManager.class )
            {
                if( _SharedIGDBManager == null )
                {
                    _SharedIGDBManager = new IGDBManager( ctx );
                }
            }
        }
        return _SharedIGDBManager;
    }

    // End Singleton

    public void init()
    {
        // Copies on every call, whereas checkDBFile copies only when the file is missing.
        copyDB();
    }

    protected void copyDB()
    {
        try
        {
            // Assigned before the asset is opened, so even when opening the asset fails,
            // getWholeDBFileName already has a directory to work with.
            m_strDBPath = BaseUtil.getInternalDBPath( m_ctx );
            AssetManager assMgr = m_ctx.getResources().getAssets();

            InputStream in = assMgr.open( String.format( "database/%s", m_strDBFileName ), AssetManager.ACCESS_BUFFER );
            long filesize = (long)in.available();
            byte[] tempData = new byte[(int) filesize];

            in.read( tempData );
            in.close();

            BaseUtil.createFileAtPath( m_strDBPath, m_strDBFileName, tempData );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes sure the file exists before opening, because openDatabase is not given
     * CREATE_IF_NECESSARY and would throw for a missing file. On a SQLiteException the trace is
     * printed and m_objDB stays null, so the caller's next use of m_objDB throws
     * NullPointerException.
     */
    protected void openDB()
    {
        checkDBFile();
        if( m_objDB == null )
        {
            try
            {
                // OPEN_READWRITE is zero, so passing only NO_LOCALIZED_COLLATORS opens the file
                // read-write without setting up the localized collator.
                m_objDB = SQLiteDatabase.openDatabase( getWholeDBFileName(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS );

                if( m_objDB.isDbLockedByCurrentThread() )
                {

                }

                if( m_objDB.isDbLockedByOtherThreads() )
                {

                }


            }
            catch( SQLiteException e )
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field is required: openDB opens only when m_objDB is null, so a closed but
     * non-null handle would be reused.
     */
    protected void closeDB()
    {
        if( m_objDB != null )
        {
            m_objDB.close();
            m_objDB = null;
        }
    }

    /**
     * When the file is absent, copyDB also sets m_strDBPath, which lets openDB work even when init
     * was never called.
     */
    protected void checkDBFile()
    {
        File db = new File( getWholeDBFileName() );

        if( !db.exists() )
        {
            copyDB();
        }
    }

    /**
     * Relies on m_strDBPath from an earlier copyDB; with a null path the File constructor throws
     * NullPointerException. The file is deleted before the folder because File.delete removes a
     * directory only when it is empty.
     */
    protected void deleteDBFileAndFolder()
    {
        File dbFolder = new File( m_strDBPath );

        //check DBFolder is Exist
        if( dbFolder.exists() )
        {
            File db = new File( getWholeDBFileName() );

            // remove file
            db.delete();

            //remove folder
            dbFolder.delete();
        }
    }

    protected String getWholeDBFileName()
    {
        // For example, a directory "/x/databases" and a file name "a.db" give "/x/databases/a.db".
        return m_strDBPath + "/" + m_strDBFileName;
    }

    /*
	 * TABLE
	 */

    public int getRecordCount( String tableName, String where )
    {
        // Counts rows by running select * and reading the cursor's getCount, with the transaction
        // ended, the cursor closed and the database closed in finally. Returns 0 if the query
        // fails; a null where throws NullPointerException inside the try, which the Exception
        // handler catches, so the result is also 0.
        m_strTableName = tableName;

        int result = 0;

        Cursor cur = null;

        openDB();

        m_objDB.beginTransaction();
        try
        {
            String strQuery = "";

            // For example, table "playlist" with where "type = 0" builds "select * from playlist
            // where type = 0"; an empty where builds "select * from playlist " and counts every
            // row.
            if( where.length() > 0 )
            {
                strQuery += "where ";
                strQuery += where;
            }
            cur = m_objDB.rawQuery( String.format( "select * from %s %s", m_strTableName, strQuery ), null );
            result = cur.getCount();

            m_objDB.setTransactionSuccessful();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();
            if( cur != null )
            {
                cur.close();
            }
            closeDB();
        }

        return result;
    }

    /*
     * PLAYLIST
     */

    public ArrayList<ContentList> getAllList( ContentListType a_eType )
    {
        // Loads every playlist row whose type column equals the numeric tag of a_eType; getTag
        // must parse as an int, or NumberFormatException escapes after openDB and before any
        // query. Only ePlaylistType builds Playlist objects from the title column. The returned
        // list has one entry per matching row and is empty, not null, when nothing matches.
        m_strTableName = "playlist";
        ArrayList<ContentList> ContentList = new ArrayList<ContentList>();

        openDB();
        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where type = %d", m_strTableName, Integer.parseInt( a_eType.getTag() ) ), null );
        ContentList CL = null;
        if( cur.moveToFirst() )
        {
            // moveToFirst positions on row one and each pass ends with moveToNext, so the loop
            // visits each of the getCount rows exactly once.
            for( int i = 0; i < cur.getCount(); i++ )
            {
                {
                    String strName = cur.getString( cur.getColumnIndex( "title" ) );
                    if( a_eType == ContentListType.ePlaylistType )
                    {
                        Playlist PL = new Playlist( strName );

                        PL.setType( ContentListType.ePlaylistType );

                        CL = PL;
                    }

                    ContentList.add( CL );
                }
                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return ContentList;
    }

    public ContentList getList( int a_iID, ContentListType a_eType )
    {
        // Returns a Playlist built from the matching row, or null when no row matches; if several
        // rows match, each pass overwrites CL, so the last row wins.
        m_strTableName = "playlist";

        openDB();

        Log.e( "IGDBManager getList", "m_strTableName : " + m_strTableName + " , a_iID : " + a_iID + "a_eType : " + Integer.parseInt( a_eType.getTag() ) );

        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where id = '%s' and type = %d", m_strTableName, a_iID, Integer.parseInt( a_eType.getTag() ) ), null );
        ContentList CL = null;
        if( cur.moveToFirst() )
        {
            for( int i = 0; i < cur.getCount(); i++ )
            {
                {
                    Playlist PL = new Playlist( cur.getString( cur.getColumnIndex( "title" ) ) );
                    if( cur.getInt( cur.getColumnIndex( "type" ) ) == 0 )
                    {
                        PL.setType( ContentListType.ePlaylistType );
                    }
                    else
                    {
                        PL.setType( ContentListType.ePlaylistType );
                    }

                    CL = PL;
                }

                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return CL;
    }

    public boolean insertList( ContentList a_objList )
    {
        // The row values are built before openDB, so a type tag that is not numeric throws before
        // any handle is opened. insertOrThrow raises SQLiteException on a constraint violation;
        // the catch prints it, the transaction ends without being marked successful and so rolls
        // back, and the method returns false.
        m_strTableName = "playlist";
        Boolean result = false;

        ContentValues datas = new ContentValues();
        datas.put( "id", a_objList.getPlaylistId() );
        datas.put( "title", a_objList.getTitle() );
        datas.put( "type", Integer.parseInt( a_objList.getType().getTag() ) );

        openDB();

        m_objDB.beginTransaction();
        try
        {
            long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
            // insertOrThrow returns the new rowid, so any value other than -1 counts as success.
            result = iLastInsertRowID != -1 ? true : false;

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean deleteList( ContentList a_objList )
    {
        // Removes rows that match both id and title, passed as bound ? arguments so the title
        // travels as data rather than SQL text. Returns true only when at least one row was
        // removed; with zero matches the transaction still commits and the result is false.
        m_strTableName = "playlist";
        boolean result = false;

        String[] whereArgs = new String[]{ String.valueOf( a_objList.getPlaylistId() ), a_objList.getTitle() };
        String strWhere = "id = ? and title = ?";

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        System.out.println( "getAllList " + a_objList.getTitle() + " " + a_objList.getPlaylistId() + " result " + result );

        return result;
    }

    /*
     * MUSIC
     */
    public ArrayList<ContentItem> getAllMusic( ContentList a_objList )
    {
        // Loads every music row of the list's playlistId and copies each column into a new
        // ContentItem. Returns an empty list when the playlist has no rows.
        m_strTableName = "music";
        ArrayList<ContentItem> ContentItem = new ArrayList<ContentItem>();

        openDB();
        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where playlistId = %d", m_strTableName, a_objList.getPlaylistId() ), null );
        if( cur.moveToFirst() )
        {
            for( int i = 0; i < cur.getCount(); i++ )
            {
                ContentItem CI = new ContentItem();

                CI.setPlaylistId( cur.getInt( cur.getColumnIndex( "playlistId" ) ) );
                CI.setItemClass( cur.getInt( cur.getColumnIndex( "type" ) ) );
                // The id column is read as an int and stored as text, so a stored 42 becomes "42".
                CI.setId( String.valueOf( cur.getInt( cur.getColumnIndex( "id" ) ) ) );
                CI.setLocalMode( cur.getInt( cur.getColumnIndex( "localServer" ) ) );
                CI.setTitle( cur.getString( cur.getColumnIndex( "title" ) ) );
                CI.setAlbum( cur.getString( cur.getColumnIndex( "albumTitle" ) ) );
                CI.setArtist( cur.getString( cur.getColumnIndex( "artist" ) ) );
                CI.setURI( cur.getString( cur.getColumnIndex( "url" ) ) );
                CI.setAlbumArt( cur.getString( cur.getColumnIndex( "artUrl" ) ) );
                CI.setFolderName( cur.getString( cur.getColumnIndex( "path" ) ) );
                CI.setContentUdn( cur.getString( cur.getColumnIndex( "udn" ) ) );
                CI.setDuration( cur.getString( cur.getColumnIndex( "playTime" ) ) );
                CI.setMiAddedID( cur.getInt( cur.getColumnIndex( "addedId" ) ) );
                CI.setAlbumFileName( cur.getString( cur.getColumnIndex( "fileName" ) ) );

                ContentItem.add( CI );

                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return ContentItem;
    }

    public boolean insertMusic( ArrayList<ContentItem> a_arrMusic )
    {
        // All items are written in one transaction, so an exception on any row skips
        // setTransactionSuccessful and endTransaction rolls back every row of the batch. An empty
        // list inserts nothing and returns false.
        m_strTableName = "music";
        Boolean result = false;

        openDB();

        m_objDB.beginTransaction();
        try
        {
            for( int i = 0; i < a_arrMusic.size(); i++ )
            {
                ContentItem music = a_arrMusic.get( i );

                ContentValues datas = new ContentValues();
                datas.put( "playlistId", music.getPlaylistId() );
                datas.put( "id", music.getId() );
                datas.put( "type", music.getItemClass() );
                datas.put( "localServer", music.getLocalMode() );
                datas.put( "title", music.getTitle() );
                datas.put( "albumTitle", music.getAlbum() );
                datas.put( "artist", music.getArtist() );
                datas.put( "url", music.getURI() );
                datas.put( "path", music.getFolderName() );
                datas.put( "udn", music.getContentUdn() );
                datas.put( "artUrl", music.getAlbumArt() );
                datas.put( "playTime", music.getDuration() );
                datas.put( "addedId", music.getMiAddedID() );
                datas.put( "fileName", music.getAlbumFileName() );
                long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
                result = iLastInsertRowID != -1 ? true : false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean updateMusic( ArrayList<ContentItem> a_arrMusic )
    {
        m_strTableName = "music";
        Boolean result = false;

        openDB();

        m_objDB.beginTransaction();
        try
        {
            for( int i = 0; i < a_arrMusic.size(); i++ )
            {
                ContentItem music = a_arrMusic.get( i );

                ContentValues datas = new ContentValues();
                datas.put( "playlistId", music.getPlaylistId() );
                datas.put( "id", music.getId() );
                datas.put( "type", music.getItemClass() );
                datas.put( "localServer", music.getLocalMode() );
                datas.put( "title", music.getTitle() );
                datas.put( "albumTitle", music.getAlbum() );
                datas.put( "artist", music.getArtist() );
                datas.put( "url", music.getURI() );
                datas.put( "path", music.getFolderName() );
                datas.put( "udn", music.getContentUdn() );
                datas.put( "artUrl", music.getAlbumArt() );
                datas.put( "playTime", music.getDuration() );
                datas.put( "addedId", music.getMiAddedID() );
                datas.put( "fileName", music.getAlbumFileName() );
                long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
                result = iLastInsertRowID != -1 ? true : false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean deleteAllMusic( ContentList a_objList )
    {
        // Deletes every music row of the list's playlistId; returns false when the playlist had no
        // tracks, although the transaction still commits.
        m_strTableName = "music";
        boolean result = false;

        String[] whereArgs = new String[]{ String.valueOf( a_objList.getPlaylistId() ) };
        String strWhere = "playlistId = ?";

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean deleteMusic( ContentList a_objList, ContentItem a_objMusic )
    {
        // Matching on addedId as well as id limits the delete to rows with that addedId, so other
        // rows with the same id in the playlist remain.
        m_strTableName = "music";
        boolean result = false;

        String[] whereArgs = new String[]{ String.valueOf( a_objList.getPlaylistId() ), a_objMusic.getId(), String.valueOf( a_objMusic.getMiAddedID() ) };
        String strWhere = "playlistId = ? and id = ? and addedId = ?";

        System.out.println( "delete music " + whereArgs[0] + " " + whereArgs[1] + " " + whereArgs[2] );

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        System.out.println( "delete music result " + result );

        return result;
    }

    /*
	 * GROUPLIST
	 */
    public ArrayList<ContentGroupList> getAllGroupList( ContentListType a_eType )
    {
        // Works like getAllList but on the grouplist table, building Grouplist objects only for
        // eGrouplistType. String.valueOf turns a null title into the text "null".
        m_strTableName = "grouplist";
        ArrayList<ContentGroupList> ContentList = new ArrayList<ContentGroupList>();

        openDB();
        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where type = %d", m_strTableName, Integer.parseInt( a_eType.getTag() ) ), null );
        ContentGroupList CL = null;
        if( cur.moveToFirst() )
        {
            for( int i = 0; i < cur.getCount(); i++ )
            {
                if( a_eType == ContentListType.eGrouplistType )
                {
                    Grouplist PL = new Grouplist( String.valueOf( cur.getString( cur.getColumnIndex( "title" ) ) ) );

                    PL.setMType( ContentListType.eGrouplistType );

                    CL = PL;
                }
                ContentList.add( CL );

                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return ContentList;
    }

    public ContentGroupList getGroupList( int a_iID, ContentListType a_eType )
    {
        // Returns the Grouplist built from the last matching row, or null when none match; a null
        // title becomes the text "null".
        m_strTableName = "grouplist";

        openDB();
        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where id = '%s' and type = %d", m_strTableName, a_iID, Integer.parseInt( a_eType.getTag() ) ), null );
        ContentGroupList CL = null;
        if( cur.moveToFirst() )
        {
            for( int i = 0; i < cur.getCount(); i++ )
            {
                {
                    Grouplist PL = new Grouplist( String.valueOf( cur.getString( cur.getColumnIndex( "title" ) ) ) );
                    if( cur.getInt( cur.getColumnIndex( "type" ) ) == 0 )
                    {
                        PL.setMType( ContentListType.eGrouplistType );
                    }
                    else
                    {
                        PL.setMType( ContentListType.eGrouplistType );
                    }

                    CL = PL;
                }

                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return CL;
    }

    public boolean insertGroupList( ContentGroupList a_objList )
    {
        // getMStrId must parse as an int; parsing happens before openDB, so a
        // NumberFormatException reaches the caller with the database untouched. The title column
        // is filled from getSzDevName.
        m_strTableName = "grouplist";
        Boolean result = false;

        ContentValues datas = new ContentValues();
        datas.put( "id", Integer.parseInt( a_objList.getMStrId() ) );
        datas.put( "title", a_objList.getSzDevName() );
        datas.put( "type", Integer.parseInt( a_objList.getMType().getTag() ) );

        openDB();

        m_objDB.beginTransaction();
        try
        {
            long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
            result = iLastInsertRowID != -1 ? true : false;

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean deleteGroupList( ContentGroupList a_objList )
    {
        // Both id and title must match for a row to be removed; zero matches return false but
        // still commit.
        m_strTableName = "grouplist";
        boolean result = false;

        String[] whereArgs = new String[]{ a_objList.getMStrId(), a_objList.getSzDevName() };
        String strWhere = "id = ? and title = ?";

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    /*
     * DISCOVERY
     */
    public ArrayList<Grouplist> getAllDiscovery( ContentGroupList a_objList )
    {
        // Loads every discovered device of the list, whose id is parsed from getMStrId under the
        // same NumberFormatException rule as insertGroupList. The type column is read back as the
        // play state; insertDiscovery always stores 0 there, so devices it wrote come back with
        // play state 0.
        m_strTableName = "discovery";
        ArrayList<Grouplist> ContentItem = new ArrayList<Grouplist>();

        openDB();
        Cursor cur = m_objDB.rawQuery( String.format( "select * from %s where listId = %d", m_strTableName, Integer.parseInt( a_objList.getMStrId() ) ), null );
        if( cur.moveToFirst() )
        {
            for( int i = 0; i < cur.getCount(); i++ )
            {
                Grouplist CI = new Grouplist();

                CI.setSzId( String.valueOf( cur.getInt( cur.getColumnIndex( "listId" ) ) ) );
                CI.setDiscoveryId( String.valueOf( cur.getInt( cur.getColumnIndex( "id" ) ) ) );
                CI.setPlayState( cur.getInt( cur.getColumnIndex( "type" ) ) );
                CI.setSzDevUdn( cur.getString( cur.getColumnIndex( "udn" ) ) );
                CI.setSzDevName( cur.getString( cur.getColumnIndex( "name" ) ) );
                CI.setSzDevIconUrl( cur.getString( cur.getColumnIndex( "icon" ) ) );
                CI.setSzDevIpAddress( cur.getString( cur.getColumnIndex( "ip" ) ) );
                CI.setSzDevMode( cur.getInt( cur.getColumnIndex( "mode" ) ) );
                CI.setDisabled( cur.getInt( cur.getColumnIndex( "disabled" ) ) );
                CI.setMiAddedID( cur.getInt( cur.getColumnIndex( "addedId" ) ) );

                ContentItem.add( CI );

                cur.moveToNext();
            }
        }
        cur.close();

        closeDB();

        return ContentItem;
    }

    public boolean updateInsertDiscovery( ArrayList<Grouplist> a_arrMusic, int nIndex )
    {
        m_strTableName = "discovery";
        Boolean result = false;

        openDB();

        m_objDB.beginTransaction();
        try
        {
            for( int i = 0; i < a_arrMusic.size(); i++ )
            {
                Grouplist dis = a_arrMusic.get( i );

                ContentValues datas = new ContentValues();
                datas.put( "listId", Integer.parseInt( dis.getSzId() ) );
                datas.put( "id", dis.getDiscoveryId() );
                datas.put( "type", 0 );
                datas.put( "udn", dis.getSzDevUdn() );
                datas.put( "name", dis.getSzDevName() );
                datas.put( "icon", dis.getSzDevIconUrl() );
                datas.put( "ip", dis.getSzDevIpAddress() );
                datas.put( "mode", dis.getnDevMode() );
                datas.put( "disabled", dis.getDisabled() );
                datas.put( "addedId", dis.getMiAddedID() );
                long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
                result = iLastInsertRowID != -1 ? true : false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean insertDiscovery( ArrayList<Grouplist> a_arrMusic )
    {
        // Writes all devices in one transaction with type fixed at 0. Integer.parseInt runs inside
        // the try, but the catch takes only SQLiteException, so a bad list id propagates after
        // finally has rolled back and closed the database.
        m_strTableName = "discovery";
        Boolean result = false;

        openDB();

        m_objDB.beginTransaction();
        try
        {
            for( int i = 0; i < a_arrMusic.size(); i++ )
            {
                Grouplist dis = a_arrMusic.get( i );

                ContentValues datas = new ContentValues();
                datas.put( "listId", Integer.parseInt( dis.getSzId() ) );
                datas.put( "id", dis.getDiscoveryId() );
                datas.put( "type", 0 );
                datas.put( "udn", dis.getSzDevUdn() );
                datas.put( "name", dis.getSzDevName() );
                datas.put( "icon", dis.getSzDevIconUrl() );
                datas.put( "ip", dis.getSzDevIpAddress() );
                datas.put( "mode", dis.getnDevMode() );
                datas.put( "disabled", dis.getDisabled() );
                datas.put( "addedId", dis.getMiAddedID() );
                long iLastInsertRowID = m_objDB.insertOrThrow( m_strTableName, null, datas );
                result = iLastInsertRowID != -1 ? true : false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean updateDiscovery( ContentGroupList a_objList, int nIndex, ArrayList<Grouplist> a_arrMusic )
    {
        m_strTableName = "discovery";
        boolean result = false;

        String[] whereArgs = new String[]{ a_objList.getMStrId() };

        return result;
    }

    public boolean insertDiscoverySameUdn( ArrayList<Grouplist> a_arrMusic )
    {
        return false;
    }

    public boolean deleteAllDiscovery( ContentGroupList a_objList )
    {
        // Removes every device row of the list; returns false when the list had no devices,
        // although the transaction still commits.
        m_strTableName = "discovery";
        boolean result = false;

        String[] whereArgs = new String[]{ a_objList.getMStrId() };
        String strWhere = "listId = ?";

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }

    public boolean deleteDiscovery( ContentGroupList a_objList, Grouplist a_objMusic )
    {
        // Matching listId, id and addedId together removes only rows with that addedId, leaving
        // other rows of the same device in the list.
        m_strTableName = "discovery";
        boolean result = false;

        String[] whereArgs = new String[]{ a_objList.getMStrId(), a_objMusic.getDiscoveryId(), String.valueOf( a_objMusic.getMiAddedID() ) };
        String strWhere = "listId = ? and id = ? and addedId = ?";

        openDB();

        m_objDB.beginTransaction();
        try
        {
            int affectedRow = m_objDB.delete( m_strTableName, strWhere, whereArgs );

            if( affectedRow > 0 )
            {
                result = true;
            }
            else
            {
                result = false;
            }

            m_objDB.setTransactionSuccessful();
        }
        catch( SQLiteException e )
        {
            e.printStackTrace();
        }
        finally
        {
            m_objDB.endTransaction();

            closeDB();
        }

        return result;
    }
}
