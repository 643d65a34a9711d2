/*
 * Carries six strings describing one device, read through getDevModel to getDevIconUrl. Each
 * setter stores its argument as given with no checks, so null is kept too. The no-argument
 * constructor leaves all six fields null.
 */
package com.ixvetor;

public class GroupDeviceInfo {

    private String  nDevModel;
    private String  nDevName;
    private String  nDevVer;
    private String  nDevIp;
    private String  nDevUdn;
    private String  nDevIconUrl;
    
    public String getDevModel() {
        return nDevModel;
    }

    public void setDevModel(String personNum) {
        this.nDevModel = personNum;
    }

    
    public String getDevName() {
        return nDevName;
    }

    public void setDevName(String personName) {
        this.nDevName = personName;
    }

    public String getDevVer() {
        return nDevVer;
    }

    public void setDevVer(String personName) {
        this.nDevVer = personName;
    }
    
    public String getDevIp() {
        return nDevIp;
    }

    public void setDevIp(String personUniversity) {
        this.nDevIp = personUniversity;
    }
    
    public String getDevUdn() {
        return nDevUdn;
    }

    public void setDevUdn(String personMajor) {
        this.nDevUdn = personMajor;
    }

    public String getDevIconUrl() {
        return nDevIconUrl;
    }

    public void setDevIconUrl(String personValunteer) {
        this.nDevIconUrl = personValunteer;
    }
    
    public GroupDeviceInfo() {
        
    }

    /**
     * Takes the version before the name, unlike the field order, so a caller passing name then
     * version swaps the two without any error.
     */
    public GroupDeviceInfo(String devModel, String devVer, String devName, String devIp, String devUdn, String devIcon) {
        this.setDevModel(devModel);
        this.setDevVer(devVer);
        this.setDevName(devName);
        this.setDevIp(devIp);
        this.setDevUdn(devUdn);
        this.setDevIconUrl(devIcon);
    }
}
