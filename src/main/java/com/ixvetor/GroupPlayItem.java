/*
 * Holds play state, duration, current second and volume as strings, each behind its own getter and
 * setter with no checks; each constructor fills only some fields and leaves the rest null.
 */
package com.ixvetor;

public class GroupPlayItem {

    private String  PlayState;
    private String  nDuraSec;
    private String  nCurrSec;
    private String  nVolume;
    
    
    public String getPlayState() {
        return PlayState;
    }

    public void setPlayState(String playstate) {
        this.PlayState = playstate;
    }
    
    public String getnDuraSec() {
        return nDuraSec;
    }
    
    public void setDuraSec(String duraSec) {
        this.nDuraSec = duraSec;
    }


    public String getnCurrSec() {
        return nCurrSec;
    }

    public void setnCurrSec(String currsec) {
        this.nCurrSec = currsec;
    }
    
    public String getnVolume() {
        return nVolume;
    }
    
    public void setnVolume(String nvolume) {
        this.nVolume = nvolume;
    }
    
    public GroupPlayItem() {
    
    }
        

    /**
     * Sets state, duration and current second only, so getnVolume returns null for items built
     * this way.
     */
    public GroupPlayItem(String playstate, String duraSec, String currsec) {
        this.setPlayState(playstate);
        this.setDuraSec(duraSec);
        this.setnCurrSec(currsec);
    }
    
    /**
     * Sets only the volume, leaving state, duration and current second null.
     */
    public GroupPlayItem(String volume) {
        this.setnVolume(volume);
    }
}
