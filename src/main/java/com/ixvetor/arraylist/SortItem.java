/*
 * Pairs an item number with a sort name and a flag. It also defines three parallel sets of
 * constants for the same eight sort choices: UPnP property names, integer codes and '+'-prefixed
 * forms.
 */
package com.ixvetor.arraylist;

public class SortItem {
   
   public int    nItem;
   public String strSortName;
   public boolean bSort;
    
   /**
    * Property names as used in UPnP ContentDirectory sort criteria; auto and no-sort have no
    * property, and no-sort is the empty string.
    */
   public final static String SORTITEM_AUTOSORT        = "auto";
   public final static String SORTITEM_NOSORT          = "";
   public final static String SORTITEM_TITLESORT       = "dc:title";
   public final static String SORTITEM_ARTISTSORT      = "upnp:artist";
   public final static String SORTITEM_ALBUMSORT       = "upnp:album";
   public final static String SORTITEM_ACTORSORT       = "upnp:actor";
   public final static String SORTITEM_TRACKNUMBER     = "upnp:originalTrackNumber";
   public final static String SORTITEM_DATASORT        = "dc:date";

   /**
    * Integer codes numbered 0 to 7, one per sort choice; their order differs from the string
    * constants above (actor comes last here), so match them by name, not position.
    */
   public final static int       N_SORTITEM_AUTOSORT      = 0x0001;
   public final static int       N_SORTITEM_NOSORT        = 0x0000;
   public final static int       N_SORTITEM_TITLESORT     = 0x0002;
   public final static int       N_SORTITEM_ARTISTSORT    = 0x0003;
   public final static int       N_SORTITEM_ALBUMSORT     = 0x0004;
   public final static int       N_SORTITEM_TRACKNUMBER   = 0x0005;
   public final static int       N_SORTITEM_DATASORT      = 0x0006;
   public final static int       N_SORTITEM_ACTORSORT     = 0x0007;

   /**
    * A leading '+' requests ascending order in a UPnP SortCriteria string; auto and no-sort both
    * become the empty string.
    */
   public final static String B_SORTITEM_AUTOSORT        = "";
   public final static String B_SORTITEM_NOSORT          = "";
   public final static String B_SORTITEM_TITLESORT       = "+dc:title";
   public final static String B_SORTITEM_ARTISTSORT      = "+upnp:artist";
   public final static String B_SORTITEM_ALBUMSORT       = "+upnp:album";
   public final static String B_SORTITEM_ACTORSORT       = "+upnp:actor";
   public final static String B_SORTITEM_TRACKNUMBER     = "+upnp:originalTrackNumber";
   public final static String B_SORTITEM_DATASORT        = "+dc:date";
   
   public SortItem( int aImage, String aServername, boolean bsort)
   {
      nItem = aImage;
      strSortName = aServername;
      bSort = bsort;
   }

}
