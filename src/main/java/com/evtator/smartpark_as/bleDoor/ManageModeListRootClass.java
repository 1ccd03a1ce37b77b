/*
 * One reply listing managed doors: a result code and an array of door entries. The array stays
 * null until it is set, so it must be checked before it is iterated.
 */
package com.evtator.smartpark_as.bleDoor;

/**
 * The managed-door list: result code and the doors.
 */
public class ManageModeListRootClass {
    private int code;
    private ManageModeListData[] datas;

    public ManageModeListRootClass() {
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public ManageModeListData[] getDatas() {
        return datas;
    }

    public void setDatas(ManageModeListData[] datas) {
        this.datas = datas;
    }
}
