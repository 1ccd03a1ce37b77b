package com.evtator.smartpark_as.base;

/** One entry of the charge permission menu: code, name, where it shows (displayType) and its icon. */
public class SettingChargeModel {
    private int code;
    private String name;
    private int displayType;
    private String imgUrl;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
