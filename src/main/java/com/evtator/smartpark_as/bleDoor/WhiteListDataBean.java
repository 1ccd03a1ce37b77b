/*
 * Display model for one whitelist row, built from a WhitelistDataBeanData. The title falls back
 * from install place to terminal ID to MAC and may carry a debug suffix. The allowed time windows
 * become a subtitle, which decides between the one-line and two-line layouts.
 */
package com.evtator.smartpark_as.bleDoor;

public class WhiteListDataBean {
    public static final int NORMAL_ITEM = 0;
    public static final int TWO_LINES_ITEM = 1;
    public static final int HEAD_DOT = 2;
    /**
     * 127 is non-negative, so a newly built bean gets no RSSI suffix until updateTitle receives a
     * real reading.
     */
    public int rssi = 127;
    public String mac;
    public String title;
    public String subTitle;
    public int type;
    private String titlePrefix;
    private static boolean debugMac = false;
    private static boolean debugRssi = true;
    public WhiteListDataBean() {
    }

    /**
     * Rebuilds the title from titlePrefix using the argument, which is not stored in rssi.
     * Example: prefix "Gate A" with -70 gives "Gate A(-70db)"; a non-negative value gives "Gate
     * A".
     */
    public void updateTitle(int rssi) {
        if (debugMac || (debugRssi && rssi < 0)){
            title = titlePrefix;
            title += "(";
            if (debugMac){
                title += mac;
            }
            if (debugRssi){
                title += rssi;
                title += "db";
            }

            title += ")";
        }else {
            title = titlePrefix;
        }
    }

    public WhiteListDataBean(WhitelistDataBeanData bean) {
        mac = bean.getMac();
        if (!bean.getInstallPlace().isEmpty()){
            title = bean.getInstallPlace();
            titlePrefix = title;
        }else {
            title = bean.getTerminalId();
            if (title.isEmpty()){
                title = bean.getMac();
            }
            titlePrefix = title;
        }

        if (debugMac || (debugRssi && rssi < 0)){
            title += "(";
            if (debugMac){
                title += mac;
            }
            if (debugRssi){
                title += rssi;
                title += "db";
            }

            title += ")";
        }

        StringBuilder stringBuilder = new StringBuilder();
        WhitelistDataBeanTimeallow [] timeallows = bean.getTimeallow();
        if (timeallows == null){
            timeallows = new WhitelistDataBeanTimeallow[0];
        }

        // Each window adds its start, then "-end", then a space, skipping parts that are empty or
        // the text "null". Example: 08:00–18:00 and (null, 20:00) give "08:00-18:00 -20:00 ".
        for (WhitelistDataBeanTimeallow allow: timeallows) {
            boolean addSpace = false;
            String startAllow = allow.getStartTime();
            String endAllow = allow.getEndTime();

            if (!startAllow.isEmpty() && !startAllow.equals("null")){
                stringBuilder.append(startAllow);
                addSpace = true;
            }
            if (!endAllow.isEmpty() && !endAllow.equals("null")){
                stringBuilder.append("-");
                stringBuilder.append(endAllow);
                addSpace = true;
            }
            if (addSpace){
                stringBuilder.append(" ");
            }
        }

        // HEAD_DOT is never chosen here; callers set it themselves.
        if (stringBuilder.toString().isEmpty()){
            type = NORMAL_ITEM;
        }else {
            type = TWO_LINES_ITEM;
            subTitle = stringBuilder.toString();
        }
    }
}
