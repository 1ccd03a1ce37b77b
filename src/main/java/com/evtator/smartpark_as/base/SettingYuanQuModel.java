/*
 * Plain holder for one park permission menu entry: a numeric code and the name shown for it, read
 * and set through accessors.
 */
package com.evtator.smartpark_as.base;

/** One entry of the park permission menu. */
public class SettingYuanQuModel {
    private int code;
    private String name;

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
}
