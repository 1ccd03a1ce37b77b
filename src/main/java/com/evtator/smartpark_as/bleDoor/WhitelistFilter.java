/*
 * Decides from their time rules which whitelist entries apply at the current device time.
 * filterWhiteList walks the input once and keeps the entries for which checkWhitelistData returns
 * true, skipping any entry whose terminal id repeats one already accepted. checkWhitelistData
 * first rejects an entry when a refuse rule matches. It then accepts the entry when some allow
 * rule matches or when there are no allow rules. Each rule test combines checkDayMatch,
 * checkHourMin and a weekday list check.
 */
package com.evtator.smartpark_as.bleDoor;

import android.util.Log;

import com.clj.fastble.utils.BleLog;
import com.evtator.smartpark_as.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WhitelistFilter {

    private static String Tag = "WhitelistFilter";

    public WhitelistFilter() {

    }

    /**
     * Returns null for null input. Otherwise it returns a new array in input order, possibly
     * empty.
     */
    public static WhitelistDataBeanData[] filterWhiteList(WhitelistDataBeanData[] dataList) {
        List<WhitelistDataBeanData> satisfiedList = new ArrayList<>();
        if (dataList == null) return null;

        for (WhitelistDataBeanData beanData : dataList) {
            boolean isFound = false;
            // Only accepted entries are in satisfiedList, so an id whose first entry failed the
            // time check can still be taken from a later entry. A null id never counts as a
            // duplicate.
            for (WhitelistDataBeanData filtedBean : satisfiedList) {
                if (beanData.getTerminalId() != null && beanData.getTerminalId().equals(filtedBean.getTerminalId())) {
                    isFound = true;
                    BleLog.e("reject dup: " + beanData.getInstallPlace() + "id: " + beanData.getTerminalId());
                    break;
                }
            }
            if (isFound) continue;

            if (checkWhitelistData(beanData)) {
                satisfiedList.add(beanData);
            } else {
                BleLog.e("reject " + beanData.getInstallPlace() + "id: " + beanData.getTerminalId());
            }

        }

        WhitelistDataBeanData[] satisfiedDataArray = satisfiedList.toArray(new WhitelistDataBeanData[0]);
        return satisfiedDataArray;
    }

    /**
     * Times are "H:mm" strings turned into minutes since midnight, with a missing start meaning
     * 00:00 and a missing end meaning 23:59. Both bounds are inclusive and the range does not
     * wrap, so 22:00 to 06:00 gives 1320 and 360 and matches no minute. Example: 08:30 to 18:00
     * gives 510 and 1080, and 12:15 (735) passes.
     */
    private static boolean checkHourMin(WhitelistDataBeanTimeallow timeAllow) {

        int start_hour = 0;
        int start_minutes = 0;
        if (!timeAllow.getStartTime().isEmpty()) {
            String[] tmpString = timeAllow.getStartTime().split(":");
            if (tmpString != null && tmpString.length >= 1) {

                // A part that fails to parse keeps its default while a part already parsed stays,
                // so "9:xx" yields 09:00.
                try {
                    start_hour = Integer.parseInt(tmpString[0]);
                    if (tmpString.length >= 2) {
                        start_minutes = Integer.parseInt(tmpString[1]);
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.getLocalizedMessage());
                }

            }
        }

        int end_hour = 23;
        int end_minutes = 59;
        if (!timeAllow.getEndTime().isEmpty()) {
            String[] tmpString = timeAllow.getEndTime().split(":");
            if (tmpString != null && tmpString.length >= 1) {
                try {
                    end_hour = Integer.parseInt(tmpString[0]);
                    if (tmpString.length >= 2) {
                        end_minutes = Integer.parseInt(tmpString[1]);
                    }
                    // an end time of 00:00 means the end of the day
                    if ("00:00".equals(timeAllow.getEndTime())) {
                        end_hour = 23;
                        end_minutes = 59;
                    }
                } catch (Exception ex) {
                    Log.d(Tag, ex.getLocalizedMessage());
                }

            }
        }
        int min_min = start_hour * 60 + start_minutes;
        int max_min = end_hour * 60 + end_minutes;

        Calendar cal = Calendar.getInstance();
        int err = 0;
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        int cc_min = hour * 60 + minutes;
        if (cc_min < min_min || cc_min > max_min) {
            err = 1;
        }

        if (err == 0) {
            return true;
        }
        return false;
    }

    /**
     * Missing fields fall back to year 2000, month 1, day 1 for the start and to year 3000, month
     * 12, day 31 for the end. The start is taken at 00:00:00 and the end at 23:59:59, so the whole
     * last day counts. A non-numeric field makes Integer.parseInt throw out of this method.
     */
    private static boolean checkDayMatch(WhitelistDataBeanTimeallow timeAllow) {
        int start_year = 2000, end_year = 3000;
        int start_month = 1, end_month = 12;
        int start_day = 1, end_day = 31;

        start_year = (timeAllow.getStartyear().isEmpty() == false) ? Integer.parseInt(timeAllow.getStartyear()) : start_year;
        end_year = (timeAllow.getEndyear().isEmpty() == false) ? Integer.parseInt(timeAllow.getEndyear()) : end_year;
        start_month = (timeAllow.getStartmonth().isEmpty() == false) ? Integer.parseInt(timeAllow.getStartmonth()) : start_month;
        end_month = (timeAllow.getEndmonth().isEmpty() == false) ? Integer.parseInt(timeAllow.getEndmonth()) : end_month;
        start_day = (timeAllow.getStartday().isEmpty() == false) ? Integer.parseInt(timeAllow.getStartday()) : start_day;
        end_day = (timeAllow.getEndday().isEmpty() == false) ? Integer.parseInt(timeAllow.getEndday()) : end_day;


        String startTimeStr = String.format("%d-%02d-%02d 00:00:00", start_year, start_month, start_day);
        String endTimeStr = String.format("%d-%02d-%02d 23:59:59", end_year, end_month, end_day);
        Calendar startCal = TimeUtils.getFormatCalendar(startTimeStr, "yyyy-MM-dd HH:mm:ss");
        Calendar endCal = TimeUtils.getFormatCalendar(endTimeStr, "yyyy-MM-dd HH:mm:ss");
        Calendar currentCal = Calendar.getInstance();
        // Both comparisons must hold, which puts the current moment between the two calendars.
        boolean datesAllow = TimeUtils.isDateBeforeOrEqual(startCal,currentCal)
                && TimeUtils.isDateBeforeOrEqual(currentCal,endCal);

        return datesAllow;
    }

    public static boolean checkWhitelistData(WhitelistDataBeanData beanData) {

        Calendar cal = Calendar.getInstance();
        boolean err = false;
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minutes = cal.get(Calendar.MINUTE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and mapping 0 to 7
        // gives 1 for Monday to 7 for Sunday, the numbering the weeks lists use.
        int origin_week = cal.get(Calendar.DAY_OF_WEEK) - 1;
        int week = origin_week;

        if (week == 0) {
            week = 7;
        }

        //check refuse data
        WhitelistDataBeanTimeallow[] allAllows = beanData.getTimerefuse();
        // A refuse rule that matches date range, clock range and weekday rejects the entry, and
        // every refuse rule is still evaluated.
        for (WhitelistDataBeanTimeallow timeAllow : allAllows) {
            boolean datesAllow = checkDayMatch(timeAllow);
            String weeks_str = timeAllow.getWeeks();

            boolean weeksMatch = false;
            // A refuse rule with an empty weeks list never matches. Values are parsed without
            // trimming, so "1, 2" throws NumberFormatException.
            String[] tmpWeeks = weeks_str.isEmpty() ? new String[0] : weeks_str.split(",");
            for (String ss : tmpWeeks) {
                if (Integer.parseInt(ss) == week) {
                    weeksMatch = true;
                    break;
                }
            }
            boolean checkMin = checkHourMin(timeAllow);
            if (datesAllow && weeksMatch && checkMin) {
                err = true;
            }
        }

        if (err) return false;

        //check allow data
        allAllows = beanData.getTimeallow();
        // The first allow rule that matches all three checks accepts the entry and ends the loop.
        // Here an empty weeks list matches any day.
        for (WhitelistDataBeanTimeallow timeAllow : allAllows) {
            boolean datesAllow = checkDayMatch(timeAllow);
            boolean checkMin = checkHourMin(timeAllow);
            String weeks_str = timeAllow.getWeeks();

            boolean weeksMatch = false;
            if (!weeks_str.isEmpty()) {
                String[] tmpWeeks = weeks_str.split(",");
                for (String ss : tmpWeeks) {
                    if (Integer.parseInt(ss) == week) {
                        weeksMatch = true;
                        break;
                    }
                }
            }
            if (weeks_str.isEmpty()) {
                weeksMatch = true;
            }

            if (datesAllow && weeksMatch && checkMin) {
                err = true;
                break;
            } else {
                BleLog.d("checkDate " + datesAllow + "weeksMatch " + weeksMatch + "checkMin " + checkMin);
            }
        }

        // no allow entries means no restriction
        return err || allAllows.length == 0;
    }

    /**
     * -1 marks an open bound, and the other bounds are inclusive. Example: start -1, end 10, now 5
     * gives true; start 3, end -1, now 2 gives false.
     */
    public static boolean itemInnerMatch(int start, int end, int now) {
        if (start == -1) {
            if (end == -1) return true;
            if (now <= end) return true;
            return false;
        }
        if (now >= start) {
            if (end == -1) return true;
            if (now <= end) return true;
            return false;
        }
        return false;
    }
}
