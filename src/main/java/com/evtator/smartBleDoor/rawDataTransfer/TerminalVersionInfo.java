/*
 * Holds version and record fields for a terminal. getDiffSec returns how many whole seconds have
 * passed since a "yyyy-MM-dd HH:mm:ss" timestamp in the default time zone. It returns null if the
 * string cannot be parsed.
 */
package com.evtator.smartBleDoor.rawDataTransfer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TerminalVersionInfo {
    public long modelTV;
    public long timeV;
    public long wlistV;
    public boolean hasRecord;
    public String fullTimeStr;

    public static Long getDiffSec(String fullTimeStr)
    {
        // The pattern must match exactly. Parsing uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        Date then = null;
        try {
            then = sdf.parse(fullTimeStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if(then != null) {
            // The result is negative for a future timestamp. Integer division truncates toward
            // zero, so 1999 ms gives 1.
            Long diffSec = (now.getTime() - then.getTime()) / 1000;
            return diffSec;
        }
        return null;
    }
}
