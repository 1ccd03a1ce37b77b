package com.evtator.smartpark_as.update;

public class AppVersionDetailBean {
    public String url;
    public String version;
    public String name;
    public String explain;
    public String versionName;
    public String md5;
    public String size;
    public String localPath;
    public String fileType;
    public String fileMode;
    public boolean hasTrunc;

    public int force;//0:no force ; 1:force
    public int[] forceVerisons;//force update if any of these is newer than the client version
    public String meshSlots;
}
