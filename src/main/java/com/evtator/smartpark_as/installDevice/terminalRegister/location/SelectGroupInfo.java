package com.evtator.smartpark_as.installDevice.terminalRegister.location;

/**
 * A selectable place or group in the location screens (province, city, district, company,
 * site ...), with its parent and the pinyin used for sorting.
 */
public class SelectGroupInfo {
    private String name;
    private int sid;
    private SelectGroupInfo parent;
    private String pinyinName;

    public SelectGroupInfo() {
    }

    public SelectGroupInfo(String name, int sid) {
        this.name = name;
        this.sid = sid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setSid(Integer sid) {
        this.sid = sid == null ? 0 : sid;
    }

    public SelectGroupInfo getParent() {
        return parent;
    }

    public void setParent(SelectGroupInfo parent) {
        this.parent = parent;
    }

    public String getPinyinName() {
        return pinyinName;
    }

    public void setPinyinName(String pinyinName) {
        this.pinyinName = pinyinName;
    }
}
