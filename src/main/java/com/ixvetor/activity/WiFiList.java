/*
 * Holds fourteen sets of strings, one per access point attribute. Each set keeps one copy of every
 * value added, with no order. For example, adding the same channel twice leaves one entry.
 */
package com.ixvetor.activity;

import java.util.HashSet;

public class WiFiList {
	
	public HashSet<String> devAddress = new HashSet<String>(); 
	public HashSet<String> devEssid = new HashSet<String>();
	public HashSet<String> devProtocol  = new HashSet<String>();	
	public HashSet<String> devMode = new HashSet<String>(); 
	public HashSet<String> devFrequency = new HashSet<String>();
	public HashSet<String> devChannel = new HashSet<String>(); 
	public HashSet<String> devEncryptionkey = new HashSet<String>();
	public HashSet<String> devbitrate  = new HashSet<String>();	
	public HashSet<String> devextra = new HashSet<String>(); 
	public HashSet<String> devquality = new HashSet<String>();
	public HashSet<String> devsignal = new HashSet<String>(); 
	public HashSet<String> devnoise = new HashSet<String>();
	public HashSet<String> devconnected  = new HashSet<String>();	
	public HashSet<String> devsaved = new HashSet<String>(); 
}
