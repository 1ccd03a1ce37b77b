/*
 * Holds one time rule of a whitelist entry, filled from a JSON object. A rule has a weekday list,
 * a date range split into separate year, month and day strings, a clock range and a disable flag.
 * The constructor turns missing keys and JSON nulls into empty strings, so WhitelistFilter can
 * test isEmpty() and fall back to its open defaults.
 */
package com.evtator.smartpark_as.bleDoor;

import org.json.JSONObject;

public class WhitelistDataBeanTimeallow {

    /**
     * Read with optInt, so a missing or non-numeric key leaves 0.
     */
    private int disable;
    private String endTime;
    private String endday;
    private String endmonth;
    private String endyear;

    private String startTime;
    private String startday;
    private String startmonth;
    private String startyear;
    /**
     * Comma-separated day numbers, compared in WhitelistFilter on a scale where 1 is Monday and 7
     * is Sunday. An empty list counts as no days for a refuse rule and as every day for an allow
     * rule.
     */
    private String weeks;

    public int getDisable() {
        return disable;
    }

    public void setDisable(int disable) {
        this.disable = disable;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndday() {
        return endday;
    }

    public void setEndday(String endday) {
        this.endday = endday;
    }

    public String getEndmonth() {
        return endmonth;
    }

    public void setEndmonth(String endmonth) {
        this.endmonth = endmonth;
    }

    public String getEndyear() {
        return endyear;
    }

    public void setEndyear(String endyear) {
        this.endyear = endyear;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStartday() {
        return startday;
    }

    public void setStartday(String startday) {
        this.startday = startday;
    }

    public String getStartmonth() {
        return startmonth;
    }

    public void setStartmonth(String startmonth) {
        this.startmonth = startmonth;
    }

    public String getStartyear() {
        return startyear;
    }

    public void setStartyear(String startyear) {
        this.startyear = startyear;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }


    /**
     * With a null object the constructor returns at once, leaving disable at 0 and every string
     * null rather than empty.
     */
    public WhitelistDataBeanTimeallow(JSONObject obj) {
        if (obj == null) return;
        disable = obj.optInt("disable");
        endTime = obj.optString("endTime");
        // optString gives the text "null" for a JSON null value, so it is mapped to "" like a
        // missing key. Each field below is handled the same way.
        if (endTime.equals("null")) {
            endTime = "";
        }
        endday = obj.optString("endday");
        if (endday.equals("null")) {
            endday = "";
        }
        endmonth = obj.optString("endmonth");
        if (endmonth.equals("null")) {
            endmonth = "";
        }
        endyear = obj.optString("endyear");
        if (endyear.equals("null")) {
            endyear = "";
        }


        startTime = obj.optString("startTime");
        if (startTime.equals("null")) {
            startTime = "";
        }
        startday = obj.optString("startday");
        if (startday.equals("null")) {
            startday = "";
        }
        startmonth = obj.optString("startmonth");
        if (startmonth.equals("null")) {
            startmonth = "";
        }
        startyear = obj.optString("startyear");
        if (startyear.equals("null")) {
            startyear = "";
        }
        weeks = obj.optString("weeks");
        if (weeks.equals("null")) {
            weeks = "";
        }
    }
}
