/*
 * Holds one Wi-Fi network's attributes as strings, such as ESSID, address, signal, quality,
 * channel, encryption key and connected or saved state, each with a get and set pair. An instance
 * can be built empty, copied from another instance, or filled from fourteen strings in one call.
 * It implements Serializable, so instances can be written out with Java serialization.
 */
package com.ixvetor.adapter;

import java.io.Serializable;

public class WiFiSetUp implements Serializable
{
    private String szESSID = "";
    private int nSAVED = 0;
    private String szENCRYPTIONKEY = "";
    private int nSIGNAL = 0;
    private int nCONNECTED = 0;

    /**
     * Every accessor-backed field starts as an empty string, so a bare instance returns "" from
     * each getter rather than null.
     */
    public WiFiSetUp() {
            super();
    }
    
    /**
     * Copies each string field through the getters and setters. Strings are immutable, so later
     * setter calls on either instance leave the other unchanged. A null item throws
     * NullPointerException at the first getter.
     */
    public WiFiSetUp ( WiFiSetUp item )
    {
    	super();
    	this.setszAddress(item.getszAddress());
    	this.setszSignal(item.getszSignal());
    	this.setszFrequency(item.getszFrequency());
    	this.setszEncryptionkey(item.getszEncryptionkey());
    	this.setszEssid(item.getszEssid());
    	this.setszSaved(item.getszSaved());
    	this.setszQuality(item.getszQuality());
    	this.setszBitrates(item.getszBitrates());
    	this.setszChannel(item.getszChannel());
    	this.setszConnected(item.getszConnected());
    	this.setszExtra(item.getszExtra());
    	this.setszMode(item.getszMode());
    	this.setszProtocol(item.getszProtocol());
    	this.setszNoise(item.getszNoise());
    	this.setszSignal(item.getszSignal());
    }
    /**
     * Arguments are positional and all Strings, in this order: ESSID, saved, encryption key,
     * quality, signal, address, frequency, bitrate, channel, connected, extra, mode, protocol,
     * noise. Swapping two still compiles, so callers must keep this order.
     */
    public WiFiSetUp( String szESSID, String nsaved, String szENCRYPTIONKEY, String nQuality, String nsignal, 
    		String szADDRESS, String szFREQUENCY, String szBITRATE, String szCHANNEL, String szconnected, 
    		String szEXTRA, String szMODE, String szPROTOCOL, String szNOISE)
    {
    	super() ;
		setszAddress ( szADDRESS) ;
		setszSignal ( nsignal) ;
		setszFrequency (  szFREQUENCY) ;
		setszEncryptionkey ( szENCRYPTIONKEY ) ;
		setszEssid ( szESSID) ;
		setszSaved ( nsaved) ;
		setszQuality( nQuality ) ;
		setszBitrates ( szBITRATE) ;
		setszChannel (  szCHANNEL) ;
		setszConnected ( szconnected) ;
		setszExtra (  szEXTRA) ;
		setszMode ( szMODE) ;
		setszProtocol ( szPROTOCOL) ;
		setszNoise ( szNOISE) ;
    }
   
    /**
     * These fields are package-private, so code in com.ixvetor.adapter can read or write them
     * without the accessors.
     */
    String szAddress = "";
    public String getszAddress ( ) {
            return ( this.szAddress) ;
    }
    public void setszAddress ( String value ) {
            this.szAddress = value ;
    }
    String szProtocol = "";
    public String getszProtocol ( ) {
            return ( this.szProtocol) ;
    }
    public void setszProtocol ( String value ) {
            this.szProtocol = value ;
    }
    String szEssid = "";
    public String getszEssid ( ) {
            return ( this.szEssid) ;
    }
    public void setszEssid ( String value ) {
            this.szEssid = value ;
    }
    String szEncryptionkey = "";
    public String getszEncryptionkey ( ) {
            return ( this.szEncryptionkey) ;
    }
    public void setszEncryptionkey ( String value ) {
            this.szEncryptionkey = value ;
    }
    String szQuality = "";
    public String getszQuality ( ) {
            return ( this.szQuality) ;
    }
    public void setszQuality ( String value ) {
            this.szQuality = value ;
    }
    String szConnected = "";
    public String getszConnected ( ) {
            return ( this.szConnected) ;
    }
    public void setszConnected ( String value ) {
            this.szConnected = value ;
    }
    String szFrequency = "";
    public String getszFrequency ( ) {
            return ( this.szFrequency) ;
    }
    public void setszFrequency ( String value ) {
            this.szFrequency = value ;
    }
    String szChannel = "";
    public String getszChannel ( ) {
            return ( this.szChannel) ;
    }
    public void setszChannel ( String value ) {
            this.szChannel = value ;
    }
    String szBitrates = "";
    public String getszBitrates ( ) {
            return ( this.szBitrates) ;
    }
    public void setszBitrates ( String value ) {
            this.szBitrates = value ;
    }
    String szExtra = "";
    public String getszExtra ( ) {
            return ( this.szExtra) ;
    }
    public void setszExtra ( String value ) {
            this.szExtra = value ;
    }
    /**
     * Signal, quality, noise and the other readings are kept as text; nothing here parses or
     * checks them, so any value, including null, is stored as given.
     */
    String szSignal = "";
    public String getszSignal ( ) {
            return ( this.szSignal) ;
    }
    public void setszSignal ( String value ) {
            this.szSignal = value ;
    }
    String szMode = "";
    public String getszMode ( ) {
            return ( this.szMode) ;
    }
    public void setszMode ( String value ) {
            this.szMode = value ;
    }
    String szSaved = "";
    public String getszSaved ( ) {
            return ( this.szSaved) ;
    }
    public void setszSaved ( String value ) {
            this.szSaved = value ;
    }
    String szNoise = "";
    public String getszNoise ( ) {
            return ( this.szNoise) ;
    }
    public void setszNoise ( String value ) {
            this.szNoise = value ;
    }

}
