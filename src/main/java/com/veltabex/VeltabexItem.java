/*
 * Carries one catalogue entry's values as plain fields, read through getX accessors and written
 * through setters named after the field itself, without a set prefix. Text fields are stored as
 * given. Numeric and flag fields are written from strings and converted on the way in, so a caller
 * can pass raw text values directly. A null or empty string resets a number to 0 or a flag to
 * false instead of being parsed. The copy constructor builds a field-by-field copy of another
 * item, and the class is Serializable so instances can go through Java serialization.
 */
package com.veltabex;

import java.io.Serializable;

public class VeltabexItem implements Serializable{

    private String id;
    private String genre_id;
    private String genre_name;
	private String title;
    private String content;
	private String artist_id;
	private String artist_name;
    private String maximum_technical_specifications;
    private String image_large;
	/**
	 * Counts and positions below are plain ints filled by the string setters, and 0 also stands
	 * for a null or empty input, so a missing value cannot be told apart from a real zero.
	 */
	private int media_count;
	private String album_id;
	private String album_name;
	private int media_number;
	private int track_number;
	private int album_count;
	/**
	 * released_at and duration are long and parsed with Long.parseLong, so values beyond the int
	 * range are kept.
	 */
	private long released_at;
	private int tracks_count;
	private long duration;
	/**
	 * cellType and position are the only numeric fields set straight from an int rather than
	 * parsed from a string.
	 */
	private int cellType;
	private int position;
	/**
	 * The four flags start false and become true only when their setter receives text that
	 * Boolean.valueOf reads as true.
	 */
	private boolean streamable;
	private boolean sampleable;
	private boolean downloadable;
	private boolean hires;
	private int offset;
	private int limit;
	private int total;
	private String veltabex_id;
	private String playlist_track_id;
	private String awards_name;
    private boolean header;


    /**
     * Leaves every field at its Java default (null strings, 0 numbers, false flags), so getters on
     * a fresh item return these until a setter runs.
     */
    public VeltabexItem() {
    }// public VeltabexItem()
    public boolean getHeader() {return header;}
    /**
     * Setters take the field name without a set prefix; the semicolons after these bodies are
     * empty declarations and have no effect.
     */
    public void header(boolean header){this.header = header;};
    
    public int getCellType() {return cellType;}
	public void cellType(int type){this.cellType = type;};

	public int getOffset() {return offset;}
	/**
	 * Parses decimal text with Integer.parseInt: "20" gives 20 and "" or null gives 0. Text with
	 * spaces such as " 20", or any non-number, throws NumberFormatException before the assignment,
	 * so the old value stays.
	 */
	public void offset(String offset){
        if (offset==null || offset.length()==0){
            this.offset = 0;
        }else {
            int _offset = Integer.parseInt(offset);
            this.offset = _offset;
        }
    };

	public int getLimit() {return limit;}
	/**
	 * Same rule as offset: "50" sets 50, and an empty string resets the field to 0.
	 */
	public void limit(String limit){
        if (limit==null || limit.length()==0){
            this.limit = 0;
        }else {
            int _limit = Integer.parseInt(limit);
            this.limit = _limit;
        }
    };
	
	public String getAwards_name() {return awards_name;}
	public void awards_name(String awards_name){this.awards_name = awards_name;};
	
	public String getVeltabex_id() {return veltabex_id;}
	public void veltabex_id(String veltabex_id){this.veltabex_id = veltabex_id;};

	public String getMaximum_technical_specifications() {return maximum_technical_specifications;}
	public void maximum_technical_specifications(String maximum_technical_specifications){this.maximum_technical_specifications = maximum_technical_specifications;};

	public long getDuration() {return duration;}
	/**
	 * Uses Long.parseLong, so "3000000000" is stored whole where Integer.parseInt would throw;
	 * empty or null gives 0.
	 */
	public void duration(String duration){
        if (duration==null || duration.length()==0){
            this.duration = 0;
        }else {
            long _duration = Long.parseLong(duration);
            this.duration = _duration;
        }
    };
	
	public long getReleased_at() {return released_at;}
	/**
	 * Parsed like duration; a null or empty value sets released_at to 0 rather than keeping an
	 * earlier value.
	 */
	public void released_at(String released_at){
        if (released_at==null || released_at.length()==0){
            this.released_at = 0;
        }else {
            long _released_at = Long.parseLong(released_at);
            this.released_at = _released_at;
        }
    };

	public String getGenre_id() {return genre_id;}
	public void genre_id(String genre_id){this.genre_id = genre_id;};
	
	public String getGenre_name() {return genre_name;}
	public void genre_name(String genre_name){this.genre_name = genre_name;};

	public String getAlbum_id() {return album_id;}
	public void album_id(String album_id){this.album_id = album_id;};
	
	public String getAlbum_name() {return album_name;}
	public void album_name(String album_name){this.album_name = album_name;};

	public String getPlaylist_track_id() {return playlist_track_id;}
	public void playlist_track_id(String playlist_track_id){this.playlist_track_id = playlist_track_id;};
	
	public String getId() {return id;}
	public void id(String id){this.id = id;};
	
	public int getTracks_count() {return tracks_count;}
	/**
	 * tracks_count, album_count and the other int setters below follow the same null-or-empty-to-0
	 * rule, and a malformed string throws before the field changes.
	 */
	public void tracks_count(String tracks_count){
        if (tracks_count==null || tracks_count.length()==0){
            this.tracks_count = 0;
        }else {
            int _tracks_count = Integer.parseInt(tracks_count);
            this.tracks_count = _tracks_count;
        }
    };

    public int getAlbum_count() {return album_count;}
    public void album_count(String album_count){
        if (album_count==null || album_count.length()==0){
            this.album_count = 0;
        }else {
            int _album_count = Integer.parseInt(album_count);
            this.album_count = _album_count;
        }
    };

	public String getTitle() {return title;}
	public void title(String title){this.title = title;};

    public String getContent() {return content;}
    public void content(String content){this.content = content;};
	
	public String getArtist_name() {return artist_name;}
	public void artist_name(String artist_name){this.artist_name = artist_name;};
	
	public String getArtist_id() {return artist_id;}
	public void artist_id(String artist_id){this.artist_id = artist_id;};
	
	public int getPosition() {return position;}
	public void position(int position){this.position = position;};

	public String getImage_large() {return image_large;}
	public void image_large(String image_large){this.image_large = image_large;};
	
	public boolean getStreamable() {return streamable;}
	/**
	 * Boolean.valueOf returns true only for "true" in any letter case. "TRUE" gives true, while
	 * "1", "yes" or " true" give false, and none of them throws.
	 */
	public void streamable(String streamable) {
        if (streamable==null || streamable.length()==0){
            this.streamable = false;
        }else {
            boolean _streamable = Boolean.valueOf(streamable);
            this.streamable = _streamable;
        }
    };

	public boolean getSampleable() {return sampleable;}
	public void sampleable(String sampleable) {
        if (sampleable==null || sampleable.length()==0){
            this.sampleable = false;
        }else {
            boolean _sampleable = Boolean.valueOf(sampleable);
            this.sampleable = _sampleable;
        }
    };

	public boolean getDownloadable() {return downloadable;}
	public void downloadable(String downloadable) {
        if (downloadable==null || downloadable.length()==0){
            this.downloadable = false;
        }else {
            boolean _downloadable = Boolean.valueOf(downloadable);
            this.downloadable = _downloadable;
        }
    };

    public boolean getHires() {return hires;}
	public void hires(String hires) {
        if (hires==null || hires.length()==0){
            this.hires = false;
        }else {
            boolean _hires = Boolean.valueOf(hires);
            this.hires = _hires;
        }
    };

	public int getMedia_number() {return media_number;}
	public void media_number(String media_number) {
        if (media_number==null || media_number.length()==0){
            this.media_number = 0;
        }else {
            int _media_number = Integer.parseInt(media_number);
            this.media_number = _media_number;
        }
    };

	public int getTrack_number() {return track_number;}
	public void track_number(String track_number) {
        if (track_number==null || track_number.length()==0){
            this.track_number = 0;
        }else {
            int _track_number = Integer.parseInt(track_number);
            this.track_number = _track_number;
        }
    };

	public int getMedia_count() {return media_count;}
	public void media_count(String media_count) {
        if (media_count==null || media_count.length()==0){
            this.media_count = 0;
        }else {
            int _media_count = Integer.parseInt(media_count);
            this.media_count = _media_count;
        }
    };
	
	public int getTotal(){return total;}
    /**
     * total is parsed as an int, so a numeric string above 2147483647 throws NumberFormatException
     * instead of wrapping.
     */
    public void total(String total){
        if (total==null || total.length()==0){
            this.total = 0;
        }else {
            int _total = Integer.parseInt(total);
            this.total = _total;
        }
    };

    /**
     * Copies every field from item through its getters. Strings are shared references, but String
     * is immutable, so later setter calls on either item do not affect the other. A null item
     * throws NullPointerException at the first getter.
     */
    public VeltabexItem(VeltabexItem item) {
        this.header = item.getHeader();
        this.cellType = item.getCellType();
        this.offset = item.getOffset();
        this.limit = item.getLimit();
        this.total = item.getTotal();
        this.tracks_count = item.getTracks_count();
        this.album_count = item.getAlbum_count();
        this.genre_id = item.getGenre_id();
        this.genre_name = item.getGenre_name();
        this.image_large = item.getImage_large();
        this.media_count = item.getMedia_count();
        this.id = item.getId();
        this.duration = item.getDuration();
        this.released_at = item.getReleased_at();
        this.title = item.getTitle();
        this.artist_id = item.getArtist_id();
        this.artist_name = item.getArtist_name();
        this.veltabex_id = item.getVeltabex_id();
        this.streamable = item.getStreamable();
        this.sampleable = item.getSampleable();
        this.downloadable = item.getDownloadable();
        this.hires = item.getHires();
        this.awards_name = item.getAwards_name();
        this.position = item.getPosition();
        this.media_number = item.getMedia_number();
        this.track_number = item.getTrack_number();
        this.album_id = item.getAlbum_id();
        this.album_name = item.getAlbum_name();
        this.playlist_track_id = item.getPlaylist_track_id();
        this.maximum_technical_specifications = item.getMaximum_technical_specifications();
        this.content = item.getContent();
    }// public VeltabexItem(VeltabexItem item)
}
