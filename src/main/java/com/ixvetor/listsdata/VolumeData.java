/*
 * Serializable record of a volume level for one device UDN and folder name.
 */
package com.ixvetor.listsdata;

import java.io.Serializable;

public class VolumeData implements Serializable{
	String strUdn;
	int nVolume;
	String strFolderName;
	
	public VolumeData(String folder, String udn, int volume){
		setUdn(udn);
		setVolume(volume);
		setFolderName(folder);
	}
	
	public VolumeData(){
		// Defaults both names to "unknown" and the volume to 0.
		this("unknown", "unknown", 0);
		
	}
	
	@Override
	public String toString(){
		// Output is "udn,volume", for example "unknown,0"; the folder name is left out.
		return strUdn+","+nVolume;
	}
	
	public void setUdn(String udn){
		strUdn = udn;
	}
	
	public void setFolderName(String folderName){
		this.strFolderName = folderName;
	}
	
	public void setVolume(int volume){
		nVolume = volume;
	}
	
	public String getUdn(){
		return strUdn;
	}
	
	public int getVolume(){
		return nVolume;
	}

	public String getFolderName(){
		return strFolderName;
	}
}
