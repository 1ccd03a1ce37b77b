/*
 * Holds one terminal row as filled in by TerminalListBeanParser and lets it pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor are a pair: they write and
 * read the same seventeen strings and then four ints in one fixed order. CREATOR is the entry
 * point the platform uses to rebuild an instance. Adding or moving a field means changing both
 * lists together.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One terminal of the install list (areastr is its Bluetooth MAC).
 */
public class TerminalListdatasBean implements Parcelable {
    public String terminalid;
    public String areastr;
    public String bsgroup;
    public String createtime;
    public String deviceModel;
    public String firstcommtime;
    public String holidayonofftime;
    public String installplace;
    public String lastcomutime;
    public String logintime;
    public String olstate;
    public String onofftime;
    public String softver;
    public String swversion;
    public String terplace2;
    public String zwUserName;
    public String zwUserPhone;
    public int archiveid;
    public int lineNumer;
    public int terminalAble;
    public int txtTerminalState;

    /**
     * Used by the parser, which then sets the public fields one at a time.
     */
    public TerminalListdatasBean() {
    }

    /**
     * Fields are read by position, because a Parcel carries no names. Any mismatch with
     * writeToParcel would shift every later value into the wrong field.
     */
    protected TerminalListdatasBean(Parcel in) {
        terminalid = in.readString();
        areastr = in.readString();
        bsgroup = in.readString();
        createtime = in.readString();
        deviceModel = in.readString();
        firstcommtime = in.readString();
        holidayonofftime = in.readString();
        installplace = in.readString();
        lastcomutime = in.readString();
        logintime = in.readString();
        olstate = in.readString();
        onofftime = in.readString();
        softver = in.readString();
        swversion = in.readString();
        terplace2 = in.readString();
        zwUserName = in.readString();
        zwUserPhone = in.readString();
        // The ints follow all the strings, matching the write side. A null string comes back as
        // null, since readString returns what writeString stored.
        archiveid = in.readInt();
        lineNumer = in.readInt();
        terminalAble = in.readInt();
        txtTerminalState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(terminalid);
        dest.writeString(areastr);
        dest.writeString(bsgroup);
        dest.writeString(createtime);
        dest.writeString(deviceModel);
        dest.writeString(firstcommtime);
        dest.writeString(holidayonofftime);
        dest.writeString(installplace);
        dest.writeString(lastcomutime);
        dest.writeString(logintime);
        dest.writeString(olstate);
        dest.writeString(onofftime);
        dest.writeString(softver);
        dest.writeString(swversion);
        dest.writeString(terplace2);
        dest.writeString(zwUserName);
        dest.writeString(zwUserPhone);
        dest.writeInt(archiveid);
        dest.writeInt(lineNumer);
        dest.writeInt(terminalAble);
        dest.writeInt(txtTerminalState);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The required static field: the Parcel reading code looks up CREATOR to rebuild the bean and
     * to make typed arrays of it.
     */
    public static final Creator<TerminalListdatasBean> CREATOR = new Creator<TerminalListdatasBean>() {
        @Override
        public TerminalListdatasBean createFromParcel(Parcel in) {
            return new TerminalListdatasBean(in);
        }

        @Override
        public TerminalListdatasBean[] newArray(int size) {
            return new TerminalListdatasBean[size];
        }
    };
}
