/*
 * Mutable record that carries one list entry between the control point, the app's lists and the
 * player. Callers either use a narrow constructor, which sets only the fields its source provides
 * and leaves the rest null, 0 or false, or build an empty item and fill it through setters.
 * nLocalMode and nItemClass are public and read directly; the other fields are package-private, so
 * classes in com.torvovan can reach them without the accessors.
 */
package com.torvovan;

/**
 * One entry of a browse result, a queue, a playlist or a local library list. The control point
 * fills it from a server's DIDL-Lite; the app's own lists fill it from MediaStore, the cloud drives
 * and the streaming services.
 * nItemClass: 1..5 containers (1 folder, 3 playlist, 4 album), 7 image, 8 audio, 9 video,
 * 11 cloud file, 100 local folder row. nLocalMode: 0 LAN server, 1 phone file, 4/5 the drives,
 * 6/7 the services.
 */
public class ContentItem {

	public int nLocalMode;
	public int nItemClass;
	public String szURI;
	/**
	 * Package-private from here on: code in com.torvovan can read and write these fields directly,
	 * and the accessors add no checks of their own.
	 */
	String szTitle;
	String szId;
	String szAlbumArt;
	String szAlbum;
	String szArtist;
	String szAlbumArtUri;
	/**
	 * Kept as the text the source delivered; nothing here parses or validates it.
	 */
	String szDuration;
	String szServerId;
	String szServerName;
	String szPublisher;
	String szSize;
	String szFolderName;
	String szContentUdn;
	String szAlbumFileName;
	String szGenre;
	String szOriginalTrackNumber;
	String szDate;
	String szProtocol;
	String szContentURL;
	String szIpCheckURL;
	String szAuthor;
	String szContentFormat;
	String szDescription;
	int nPlaylistId;
	int nMiAddedID;
	int nListPosition;
	int nItemCnt;
	/**
	 * A numeric album art id, separate from the string szAlbumArt; the MediaStore album
	 * constructor fills only szAlbumArt and leaves this at 0.
	 */
	int nAlbumArtId;
	int nSampleRate;
	int nBitRate;
	/**
	 * Set only by the cloud constructor and setDisabled; false after every other constructor.
	 */
	boolean bDisabled;

	public ContentItem() {
	}

	/**
	 * Every field is a String, int or boolean, so this field-by-field copy is fully independent of
	 * item, and later setters on either object do not reach the other. A new field must be added
	 * here too, or copies will lose it.
	 */
	public ContentItem(ContentItem item) {
		nLocalMode = item.nLocalMode;
		nItemClass = item.nItemClass;
		szURI = item.szURI;
		szTitle = item.szTitle;
		szId = item.szId;
		szAlbumArt = item.szAlbumArt;
		szAlbum = item.szAlbum;
		szArtist = item.szArtist;
		szAlbumArtUri = item.szAlbumArtUri;
		szDuration = item.szDuration;
		szServerId = item.szServerId;
		szServerName = item.szServerName;
		szPublisher = item.szPublisher;
		szSize = item.szSize;
		// Reads through the getter, which returns the same field, so the result matches the direct
		// reads around it.
		szFolderName = item.getFolderName();
		szContentUdn = item.szContentUdn;
		szAlbumFileName = item.szAlbumFileName;
		szGenre = item.szGenre;
		szOriginalTrackNumber = item.szOriginalTrackNumber;
		szDate = item.szDate;
		szProtocol = item.szProtocol;
		szContentURL = item.szContentURL;
		szIpCheckURL = item.szIpCheckURL;
		szAuthor = item.szAuthor;
		szContentFormat = item.szContentFormat;
		szDescription = item.szDescription;
		nPlaylistId = item.nPlaylistId;
		nMiAddedID = item.nMiAddedID;
		nListPosition = item.nListPosition;
		nItemCnt = item.nItemCnt;
		nAlbumArtId = item.nAlbumArtId;
		nSampleRate = item.nSampleRate;
		nBitRate = item.nBitRate;
		bDisabled = item.bDisabled;
	}

	/** MediaStore genres and playlists. */
	public ContentItem(int localMode, String title, String id) {
		// nItemClass stays 0 here, a value that matches none of the item classes listed above.
		nLocalMode = localMode;
		szTitle = title;
		szId = id;
	}

	/** MediaStore albums and artists: the artist column is both the title and the artist. */
	public ContentItem(int localMode, String id, String albumArtId, String album, String artistName) {
		nLocalMode = localMode;
		szId = id;
		szAlbumArt = albumArtId;
		szAlbum = album;
		// The same artistName goes into both fields; a later setTitle changes only szTitle.
		szTitle = artistName;
		szArtist = artistName;
	}

	public ContentItem(int localMode, int itemClass, String id, String album, String albumArt, String title,
			String artist, String duration, String uri, String publisher) {
		// The only constructor that sets szDuration and szPublisher; szAlbumArtUri, the server
		// fields and the tag fields stay null.
		nLocalMode = localMode;
		nItemClass = itemClass;
		szId = id;
		szAlbum = album;
		szAlbumArt = albumArt;
		szTitle = title;
		szArtist = artist;
		szDuration = duration;
		szURI = uri;
		szPublisher = publisher;
	}

	/** Cloud drive entries of the older browser: the drive's name stands in the artist field. */
	public ContentItem(int localMode, int itemClass, String id, String artist, String title, String uri,
			boolean disabled) {
		nLocalMode = localMode;
		nItemClass = itemClass;
		szId = id;
		szArtist = artist;
		szTitle = title;
		szURI = uri;
		// The only constructor that takes the disabled flag; album, art and duration stay null
		// here.
		bDisabled = disabled;
	}

	public int getLocalMode() {
		return nLocalMode;
	}

	public void setLocalMode(int localMode) {
		nLocalMode = localMode;
	}

	public int getItemClass() {
		return nItemClass;
	}

	public void setItemClass(int itemClass) {
		nItemClass = itemClass;
	}

	public String getURI() {
		return szURI;
	}

	public void setURI(String uri) {
		szURI = uri;
	}

	public String getTitle() {
		return szTitle;
	}

	public void setTitle(String title) {
		szTitle = title;
	}

	public String getId() {
		return szId;
	}

	public void setId(String id) {
		szId = id;
	}

	public String getAlbumArt() {
		return szAlbumArt;
	}

	public void setAlbumArt(String albumArt) {
		szAlbumArt = albumArt;
	}

	public String getAlbum() {
		return szAlbum;
	}

	public void setAlbum(String album) {
		szAlbum = album;
	}

	public String getArtist() {
		return szArtist;
	}

	public void setArtist(String artist) {
		szArtist = artist;
	}

	public String getAlbumArtUri() {
		return szAlbumArtUri;
	}

	public void setAlbumArtUri(String albumArtUri) {
		szAlbumArtUri = albumArtUri;
	}

	public String getDuration() {
		return szDuration;
	}

	public void setDuration(String duration) {
		szDuration = duration;
	}

	public String getServerId() {
		return szServerId;
	}

	public void setServerId(String serverId) {
		szServerId = serverId;
	}

	public String getServerName() {
		return szServerName;
	}

	public void setServerName(String serverName) {
		szServerName = serverName;
	}

	public String getPublisher() {
		return szPublisher;
	}

	public void setPublisher(String publisher) {
		szPublisher = publisher;
	}

	public String getSize() {
		return szSize;
	}

	public void setSize(String size) {
		szSize = size;
	}

	public String getFolderName() {
		return szFolderName;
	}

	public void setFolderName(String folderName) {
		szFolderName = folderName;
	}

	public String getContentUdn() {
		return szContentUdn;
	}

	public void setContentUdn(String contentUdn) {
		szContentUdn = contentUdn;
	}

	public String getAlbumFileName() {
		return szAlbumFileName;
	}

	public void setAlbumFileName(String albumFileName) {
		szAlbumFileName = albumFileName;
	}

	public String getGenre() {
		return szGenre;
	}

	public void setGenre(String genre) {
		szGenre = genre;
	}

	public String getOriginalTrackNumber() {
		return szOriginalTrackNumber;
	}

	public void setOriginalTrackNumber(String originalTrackNumber) {
		szOriginalTrackNumber = originalTrackNumber;
	}

	public String getDate() {
		return szDate;
	}

	public void setDate(String date) {
		szDate = date;
	}

	public String getProtocol() {
		return szProtocol;
	}

	public void setProtocol(String protocol) {
		szProtocol = protocol;
	}

	public String getContentURL() {
		return szContentURL;
	}

	public void setContentURL(String contentURL) {
		szContentURL = contentURL;
	}

	public String getIpCheckURL() {
		return szIpCheckURL;
	}

	public void setIpCheckURL(String ipCheckURL) {
		szIpCheckURL = ipCheckURL;
	}

	/**
	 * Author, content format and description have setters but no getters, so outside com.torvovan
	 * they can be written but not read.
	 */
	public void setAuthor(String author) {
		szAuthor = author;
	}

	public void setContentFormat(String contentFormat) {
		szContentFormat = contentFormat;
	}

	public void setDescription(String description) {
		szDescription = description;
	}

	public int getPlaylistId() {
		return nPlaylistId;
	}

	public void setPlaylistId(int playlistId) {
		nPlaylistId = playlistId;
	}

	public int getMiAddedID() {
		return nMiAddedID;
	}

	public void setMiAddedID(int miAddedID) {
		nMiAddedID = miAddedID;
	}

	public int getListPosition() {
		return nListPosition;
	}

	public void setListPosition(int listPosition) {
		nListPosition = listPosition;
	}

	public int getItemCnt() {
		return nItemCnt;
	}

	public void setItemCnt(int itemCnt) {
		nItemCnt = itemCnt;
	}

	/**
	 * This getter spells "art" in lowercase, unlike setAlbumArtId; both use nAlbumArtId.
	 */
	public int getAlbumartId() {
		return nAlbumArtId;
	}

	public void setAlbumArtId(int albumArtId) {
		nAlbumArtId = albumArtId;
	}

	/** Hz, 0 when unknown. */
	public int getSampleRate() {
		// nSampleRate and nBitRate have no setters, so only code in com.torvovan can store them.
		return nSampleRate;
	}

	/** Bits per sample, 0 when unknown. */
	public int getBitRate() {
		return nBitRate;
	}

	public boolean getDisabled() {
		return bDisabled;
	}

	public void setDisabled(boolean disabled) {
		bDisabled = disabled;
	}
}
