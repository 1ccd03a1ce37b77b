/*
 * Holds one install menu entry for a terminal model. It keeps an alias, a display name stored with
 * the "安装" prefix, a second mode string, and the R.id layout id chosen from a model string.
 */
package com.evtator.smartpark_as.installDevice;

import com.evtator.smartpark_as.R;

public class enableZWMenuModel {
    private String terModeAlias;

    private String terModeName;

    private Integer terMode;

    private String terMode1;

    /**
     * Package-private, so only classes in this package can create entries.
     */
    enableZWMenuModel() {
    }

    public String getTerModeAlias() {
        return terModeAlias;
    }

    public void setTerModeAlias(String terModeAlias) {
        this.terModeAlias = terModeAlias;
    }

    public String getTerModeName() {
        return terModeName;
    }

    public void setTerModeName(String terModeName) {
        // The prefix is added on every call, so getTerModeName returns "安装" followed by the given
        // name.
        this.terModeName = "安装"+terModeName;
    }

    public Integer getTerMode() {
        return terMode;
    }

    public void setTerMode(String atterMode) {
        // Any model string containing "CI" is mapped like "智慧屏", for example "ICI14" to
        // R.id.type_ci14t; the argument must be non-null.
        if (atterMode.contains("CI")) {
            atterMode = "智慧屏";
        }
        // Strings not listed below leave terMode unchanged, which stays null if no earlier call
        // matched; matching is exact and case-sensitive, so "s1801" is not recognised.
        switch (atterMode){
            case "智慧屏" :
                terMode = R.id.type_ci14t;
                break;
            case "S1801" :
                terMode = R.id.type_1801;
                break;
            case "S2001" :
                terMode = R.id.type_2001;
                break;
            case "S2116":
                terMode = R.id.type_2116;
                break;

            case "S2007C":
                terMode = R.id.type_2007_C;
                break;
            case "S1907B":
                terMode = R.id.type_1907_B;
                break;
            case "S1907-3":
                terMode = R.id.type_1907_3;
                break;
            case "S1911B":
                terMode = R.id.type_1911_B;
                break;
            case "S1909" :
                terMode = R.id.type_1909;
                break;

            case "S1910" :
                terMode = R.id.type_1910;
                break;
            case "S1912" :
                terMode = R.id.type_1912;
                break;

            case "S1703" :
                terMode = R.id.type_1703;
                break;
        }
    }

    public String getTerMode1() {
        return terMode1;
    }

    public void setTerMode1(String aterMode1) {
        terMode1 = aterMode1;
    }
}
