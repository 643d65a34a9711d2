/*
 * A mutable record for one item in a catalogue listing, such as a playlist, album, artist or
 * track, with paging and placement data carried alongside it. Most values are kept as raw strings
 * in public fields and set through plain setters. Some getters turn those strings into an int or a
 * boolean only when read, with a fixed fallback for null. The copy constructor duplicates an item
 * field by field through the same setters.
 */
package com.renlatra;

public class TIDALItem {
	
	/**
	 * Consecutive codes from 55 to 60 for the kinds of section a listing can be grouped under.
	 * Nothing in this class reads them, so they only carry meaning where callers compare them with
	 * sectionHeader.
	 */
	public static final int SECTIONHEADER_PLAYLISTS = 55;
	public static final int SECTIONHEADER_ALBUMS = 56;
	public static final int SECTIONHEADER_ARTISTS = 57;
	public static final int SECTIONHEADER_TRACKS = 58;
	public static final int SECTIONHEADER_EP_AND_SINGLES = 59;
	public static final int SECTIONHEADER_APPEARS_ON = 60;
	
	/**
	 * Paging and placement counters; they all start at 0 and none is checked against the others,
	 * so a limit or offset of 0 is stored as given.
	 */
	public int	limit			= 0;
	public int	offset			= 0;
	public int 	totalNumberOfItems = 0;
	public int  section    = 0;
	public int  sectionHeader    = 0;
	public int  position = 0;
	public int	itemclass		    = 0;
	/**
	 * Every string field starts as null, which the converting getters treat as absent and map to
	 * -1 or false; the plain string getters hand the null back unchanged.
	 */
	public String uuid				= null;
	public String title				= null;
	/**
	 * Kept as text even though it is a count; getNumberOfTracks parses it on each call, so bad
	 * text is not caught when it is set but only when it is read.
	 */
	public String numberOfTracks	= null;
	public String creator_id		= null;
	public String creator_name		= null;
	public String creator_type		= null;
	public String description		= null;
	public String duration			= null;
	public String lastUpdated		= null;
	public String created			= null;
	public String type				= null;
	public String publicPlaylist	= null;
	public String url				= null;
	public String image				= null;
	public String popularity		= null;
	public String id				= null;
	public String streamReady		= null;
	public String streamStartDate	= null;
	public String allowStreaming	= null;
	public String premiumStreamingOnly	= null;
	public String releaseDate			= null;
	public String copyright			= null;
	public String version			= null;
	public String cover				= null;
	public String explicit			= null;
	public String upc				= null;
    /**
     * The artist_ and artists_ groups are separate fields with separate setters and getters, and
     * the copy constructor carries both over, so filling one leaves the other null.
     */
    public String artist_id			= null;
	public String artist_name		= null;
	public String artist_type		= null;
	public String artists_id		= null;
	public String artists_name		= null;
	public String artists_type		= null;
	public String album_id			= null;
	public String album_title		= null;
	public String album_cover		= null;
	public String name             = null;
	public String path			   = null;
	public String hasPlaylists     = null;
    public String hasArtists       = null;
    public String hasAlbums        = null;
    public String hasTracks        = null;
    public String picture          = null;
    /**
     * Raw quality label; getAudioQuality reduces it to a single yes-or-no test rather than
     * returning the text.
     */
    public String audioQuality	   = null;

	public TIDALItem () {
	}
	
	/**
	 * Copies each of the int and String fields through its setter, so the new item starts with the
	 * same raw strings, including any text that will fail to parse later. A null source throws
	 * NullPointerException on the first read. Since String is immutable, sharing the references
	 * does not link the two items, and later setter calls on either one leave the other unchanged.
	 */
	public TIDALItem (TIDALItem source) {
		setPosition(source.position);
		setItemClass(source.itemclass);
		setSection(source.section);
		setSectionHeader(source.sectionHeader);
		setLimit(source.limit);
		setOffset(source.offset);
		setTotalNumberOfItems(source.totalNumberOfItems);
		setUuid(source.uuid);
		setTitle(source.title);
		setNumberOfTracks(source.numberOfTracks);
		setCreator_id(source.creator_id);
		setCreator_name(source.creator_name);
		setCreator_type(source.creator_type);
		setDescription(source.description);
		setDuration(source.duration);
		setLastUpdated(source.lastUpdated);
		setCreated(source.created);
		setType(source.type);
		setPublicPlaylist(source.publicPlaylist);
		setUrl(source.url);
		setImage(source.image);
		setPopularity(source.popularity);
		setId(source.id);
		setStreamReady(source.streamReady);
		setStreamStartDate(source.streamStartDate);
		setAllowStreaming(source.allowStreaming);
		setPremiumStreamingOnly(source.premiumStreamingOnly);
		setReleaseDate(source.releaseDate);
		setCopyright(source.copyright);
		setVersion(source.version);
		setCover(source.cover);
		setExplicit(source.explicit);
		setUpc(source.upc);
		setArtist_id(source.artist_id);
		setArtist_name(source.artist_name);
		setArtist_type(source.artist_type);
		setArtists_id(source.artists_id);
		setArtists_name(source.artists_name);
		setArtists_type(source.artists_type);
		setAlbum_id(source.album_id);
		setAlbum_title(source.album_title);
		setAlbum_cover(source.album_cover);
		setName(source.name);
		setPath(source.path);
		setHasPlaylists(source.hasPlaylists);
		setHasArtists(source.hasArtists);
		setHasAlbums(source.hasAlbums);
		setHasTracks(source.hasTracks);
		setPicture(source.picture);
		setAudioQuality(source.audioQuality);
	}
	
	/**
	 * Setters assign without any checks, so any string, including non-numeric text, is accepted
	 * here.
	 */
	public void setItemClass(int _itemclass) {
		this.itemclass = _itemclass;
	}
	public void setPosition(int _position) {
		this.position = _position;
	}
	public void setSection(int _section) {
		this.section = _section;
	}
	public void setSectionHeader(int _sectionheader) {
		this.sectionHeader = _sectionheader;
	}
	public void setLimit(int _limit) {
		this.limit = _limit;
	}
	public void setOffset(int _offset) {
		this.offset = _offset;
	}
	public void setTotalNumberOfItems(int _totalnumberofitems) {
		this.totalNumberOfItems = _totalnumberofitems;
	}
	public void setUuid(String _uuid) {
		this.uuid = _uuid;
	}
	public void setTitle(String _title) {
		this.title = _title;
	}
	public void setNumberOfTracks(String _numberoftracks) {
		this.numberOfTracks = _numberoftracks;
	}
	public void setCreator_id(String _creator_id) {
		this.creator_id = _creator_id;
	}
	public void setCreator_name(String _creator_name) {
		this.creator_name = _creator_name;
	}
	public void setCreator_type(String _creator_type) {
		this.creator_type = _creator_type;
	}
	public void setDescription(String _description) {
		this.description = _description;
	}
	public void setDuration(String _duration) {
		this.duration = _duration;
	}
	public void setLastUpdated(String _lastupdate) {
		this.lastUpdated = _lastupdate;
	}
	public void setCreated(String _created) {
		this.created = _created;
	}
	public void setType(String _type) {
		this.type = _type;
	}
	public void setPublicPlaylist(String _publicplaylist) {
		this.publicPlaylist = _publicplaylist;
	}
	public void setUrl(String _url) {
		this.url = _url;
	}
	public void setImage(String _image) {
		this.image = _image;
	}
	public void setPopularity(String _popularity) {
		this.popularity = _popularity;
	}
	public void setId(String _id) {
		this.id = _id;
	}
	public void setStreamReady(String _streamready) {
		this.streamReady = _streamready;
	}
	public void setStreamStartDate(String _streamstartdate) {
		this.streamStartDate = _streamstartdate;
	}
	public void setAllowStreaming(String _allowstreaming) {
		this.allowStreaming = _allowstreaming;
	}
	public void setPremiumStreamingOnly(String _premiumStreamingOnly) {
		this.premiumStreamingOnly = _premiumStreamingOnly;
	}
	public void setReleaseDate(String _releaseDate) {
		this.releaseDate = _releaseDate;
	}
	public void setCopyright(String _copyright) {
		this.copyright = _copyright;
	}
	public void setVersion(String _version) {
		this.version = _version;
	}
	public void setCover(String _cover) {
		this.cover = _cover;
	}
	public void setExplicit(String _explicit) {
		this.explicit = _explicit;
	}
	public void setUpc(String _upc) {
		this.upc = _upc;
	}
	public void setArtist_id(String _artist_id) {
		this.artist_id = _artist_id;
	}
	public void setArtist_name(String _artist_name) {
		this.artist_name = _artist_name;
	}
	public void setArtist_type(String _artist_type) {
		this.artist_type = _artist_type;
	}
	public void setArtists_id(String _artists_id) {
		this.artists_id = _artists_id;
	}
	public void setArtists_name(String _artists_name) {
		this.artists_name = _artists_name;
	}
	public void setArtists_type(String _artists_type) {
		this.artists_type = _artists_type;
	}
	public void setAlbum_id(String _album_id) {
		this.album_id = _album_id;
	}
	public void setAlbum_title(String _album_title) {
		this.album_title = _album_title;
	}
	public void setAlbum_cover(String _album_cover) {
		this.album_cover = _album_cover;
	}
	public void setName(String _name) {
		this.name = _name;
	}
	public void setPath(String _path) {
		this.path = _path;
	}
	public void setHasPlaylists(String _hasplaylists) {
		this.hasPlaylists = _hasplaylists;
	}
	public void setHasArtists(String _hasartists) {
		this.hasArtists = _hasartists;
	}
	public void setHasAlbums(String _hasalbums) {
		this.hasAlbums = _hasalbums;
	}
	public void setHasTracks(String _hastracks) {
		this.hasTracks = _hastracks;
	}
	public void setPicture(String _picture) {
		this.picture = _picture;
	}
	
	/**
	 * Int fields are returned as stored, so an item that was never set reports 0.
	 */
	public int getItemClass() {
		return this.itemclass;
	}
	public int getPosition() {
		return this.position;
	}
	public int getSection() {
		return this.section;
	}
	public int getSectionHeader() {
		return this.sectionHeader;
	}
	public int getLimit() {
		return this.limit;
	}
	public int getOffset() {
		return this.offset;
	}
	public int getTotalNumberOfItems() {
		return this.totalNumberOfItems;
	}
	/**
	 * String getters return the stored reference as it is, which may be null.
	 */
	public String getUuid() {
		return this.uuid;
	}
	public String getTitle() {
		return this.title;
	}
	/**
	 * Returns -1 when no value was set; otherwise Integer.parseInt converts it, so "12" gives 12,
	 * while text that is not a decimal integer throws NumberFormatException to the caller.
	 */
	public int getNumberOfTracks() {
		return this.numberOfTracks == null ? -1 : Integer.parseInt(this.numberOfTracks);
	}
	/**
	 * Although the setter takes a String, this getter converts it to an int with the same rule:
	 * null gives -1, "305" gives 305, and non-numeric text throws NumberFormatException.
	 */
	public int getCreator_id() {
		return this.creator_id == null ? -1 : Integer.parseInt(this.creator_id);
	}
	public String getCreator_name() {
		return this.creator_name;
	}
	public String getCreator_type() {
		return this.creator_type;
	}
	public String getDescription() {
		return this.description;
	}
	public String getDuration() {
		return this.duration;
	}
	public String getLastUpdated() {
		return this.lastUpdated;
	}
	public String getCreated() {
		return this.created;
	}
	public String getType() {
		return this.type;
	}
	/**
	 * Boolean.parseBoolean is true only for "true" in any letter case, so "TRUE" gives true while
	 * "yes", "1" or null all give false.
	 */
	public boolean getPublicPlaylist() {
		return this.publicPlaylist == null ? false : Boolean.parseBoolean(this.publicPlaylist);
	}
	public String getUrl() {
		return this.url;
	}
	public String getImage() {
		return this.image;
	}
	/**
	 * Same conversion as the track count: null maps to -1 and unparsable text throws
	 * NumberFormatException.
	 */
	public int getPopularity() {
		return this.popularity == null ? -1 : Integer.parseInt(this.popularity);
	}
	public String getId() {
		return this.id;
	}
	/**
	 * Follows the same rule as getPublicPlaylist: true only for the word "true" in any case, and
	 * false for null or any other text.
	 */
	public boolean getStreamReady() {
		return this.streamReady == null ? false : Boolean.parseBoolean(this.streamReady);
	}
	public String getStreamStartDate() {
		return this.streamStartDate;
	}
	/**
	 * Same case-insensitive "true" test, with null read as false.
	 */
	public boolean getAllowStreaming() {
		return this.allowStreaming == null ? false : Boolean.parseBoolean(this.allowStreaming);
	}
	/**
	 * Same case-insensitive "true" test, with null read as false.
	 */
	public boolean getPremiumStreamingOnly() {
		return this.premiumStreamingOnly == null ? false : Boolean.parseBoolean(this.premiumStreamingOnly);
	}
	public String getReleaseDate() {
		return this.releaseDate;
	}
	public String getCopyright() {
		return this.copyright;
	}
	public String getVersion() {
		return this.version;
	}
	public String getCover() {
		return this.cover;
	}
	/**
	 * Null or an empty string gives false before parsing; any other text is true only when it
	 * reads "true" in some letter case.
	 */
	public boolean getExplicit() {
		return (this.explicit == null || this.explicit.length() == 0) ? false : Boolean.parseBoolean(this.explicit);
	}
	public String getUpc() {
		return this.upc;
	}
	public String getArtist_id() {
		return this.artist_id;
	}
	public String getArtist_name() {
		return this.artist_name;
	}
	public String getArtist_type() {
		return this.artist_type;
	}
	public String getArtists_id() {
		return this.artists_id;
	}
	public String getArtists_name() {
		return this.artists_name;
	}
	public String getArtists_type() {
		return this.artists_type;
	}
	public String getAlbum_id() {
		return this.album_id;
	}
	public String getAlbum_title() {
		return this.album_title;
	}
	public String getAlbum_cover() {
		return this.album_cover;
	}
	public String getName() {
		return this.name;
	}
	public String getPath() {
		return this.path;
	}
	/**
	 * Reads hasPlaylists despite the spelling of the method name; null or any text other than
	 * "true" in some case gives false.
	 */
	public boolean getHasPlayists() {
		return this.hasPlaylists == null ? false : Boolean.parseBoolean(this.hasPlaylists);
	}
	/**
	 * Same rule for hasArtists: true only for "true" in any case.
	 */
	public boolean getHasArtists() {
		return this.hasArtists == null ? false : Boolean.parseBoolean(this.hasArtists);
	}
	/**
	 * Same rule for hasAlbums: true only for "true" in any case.
	 */
	public boolean getHasAlbums() {
		return this.hasAlbums == null ? false : Boolean.parseBoolean(this.hasAlbums);
	}
	/**
	 * Same rule for hasTracks: true only for "true" in any case.
	 */
	public boolean getHasTracks() {
		return this.hasTracks == null ? false : Boolean.parseBoolean(this.hasTracks);
	}
	
	public String getPicture () {
		return this.picture;
	}

	/**
	 * Unlike the boolean getters, this match is exact and case-sensitive, so "HI_RES" gives true
	 * while "hi_res", any other label, an empty string or null give false.
	 */
	public boolean getAudioQuality () {
		return (this.audioQuality == null || this.audioQuality.length() == 0) ? false : this.audioQuality.equals("HI_RES") ;
	}
	
	/**
	 * Stores the label without checking it, so a misspelled or lower-case value makes
	 * getAudioQuality report false rather than failing.
	 */
	public void setAudioQuality(String audioqulity) {
		this.audioQuality = audioqulity;
	}
}
