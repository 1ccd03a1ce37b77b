/*
 * Keeps a process-wide list of SavedNetInfo records keyed by ssid. The list is loaded lazily from
 * network_setting_infos.xml under installApp in the app's files directory, and the file is
 * rewritten in full on every save. getNetworkInfo and saveNetworkInfos both call getNetworkInfos
 * first, so the list is filled before a lookup or merge. saveNetworkInfos merges into or appends
 * to the static settingArray and then calls saveXML to write it out. Parse and write errors are
 * printed, not thrown.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.network;

import android.util.Log;
import android.util.Xml;

import com.blankj.utilcode.util.CloseUtils;
import com.evtator.smartpark_as.BaseApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class SavedNetworkHelper {

    /**
     * These names serve as the XML element names and, for SSID, the attribute name; parsing and
     * writing use the same constants, so changing one changes the file format for both.
     */
    public static String WIRED_SETTING_INFO_SSID = "wired_setting_info_ssid";
    public static String SSID = "ssid";
    public static String IP = "ip";
    public static String NETMASK  = "netmask";
    public static String ROUTE = "route";
    public static String DNS = "dns";
    public static String PASSWD = "passWD";
    public static String PPPOEPW = "pppoePw";
    public static String PPPOEUSER = "pppoeUser";

    /**
     * File name only; it is joined to getExternalStorageDirectory() whenever the file is read or
     * written.
     */
    public static String fpath = "network_setting_infos.xml";
    public static final String exteranlPath = "/installApp/";

    /**
     * In-memory cache shared by all callers; an empty list counts as not loaded, so
     * getNetworkInfos rereads the file on each call while it holds no records.
     */
    public static ArrayList<SavedNetInfo> settingArray = new ArrayList<>();

    /**
     * Returns the directory path ending in a slash, such as <filesDir>/installApp/, creating the
     * folder when absent so saveXML can create the file in it.
     */
    public static String getExternalStorageDirectory() {
        // the saved records hold Wi-Fi and PPPoE passwords: they stay in the app's own files,
        // which other apps can't read
        String fullPath = BaseApplication.getInstance().getFilesDir() + exteranlPath;
        File folder = new File(fullPath);
        if (!folder.exists())
            folder.mkdirs();

        return fullPath;
    }


    public static ArrayList<SavedNetInfo> getNetworkInfos() {
        Log.i("savedPath","--------------"+getExternalStorageDirectory());
        // The file is parsed only into an empty list; while the list holds records, later changes
        // to the file on disk are not reread.
        if (settingArray.size() == 0) {
            FileInputStream inputStream = null;
            try {
                File file = new File(SavedNetworkHelper.getExternalStorageDirectory(), fpath);
                // A missing file throws FileNotFoundException, caught below, so a first run
                // returns an empty list.
                inputStream = new FileInputStream(file);
                XmlPullParser parser = Xml.newPullParser();
                // 解析流
                parser.setInput(inputStream, "utf-8");

                int type = parser.getEventType();

                String ssid = null;
                String ip = null;
                String netMask = null;
                String route = null;
                String dns = null;
                String passWD = null;
                String pppoePW = null;
                String pppoeUser = null;

                // 解析xml文档， 直到文档末尾（END_DOCUMENT）
                while (type != XmlPullParser.END_DOCUMENT) {
                    String tagName = parser.getName();
                    // 根据事件类型作出不同的操作
                    switch (type) {
                        case XmlPullParser.START_TAG: // 开始标签
                            // The Settings root is skipped; a wifiItem start takes its ssid
                            // attribute and clears the other fields so nothing carries over from
                            // the previous item.
                            if (!"Settings".equals(tagName)) {
                                if ("wifiItem".equals(tagName)) {
                                    ssid = parser.getAttributeValue(null, SSID);
                                    ip = null;
                                    netMask = null;
                                    route = null;
                                    dns = null;
                                    passWD = null;
                                    pppoePW = null;
                                    pppoeUser = null;
                                } else if (IP.equals(tagName)) {
                                    // nextText reads the element's text and stops on its end tag,
                                    // which the parser.next() at the bottom then steps past.
                                    ip = parser.nextText();
                                } else if (NETMASK.equals(tagName)) {
                                    netMask = parser.nextText();
                                } else if (ROUTE.equals(tagName)) {
                                    route = parser.nextText();
                                } else if (DNS.equals(tagName)) {
                                    dns = parser.nextText();
                                } else if (PASSWD.equals(tagName)) {
                                    passWD = parser.nextText();
                                }else if (PPPOEUSER.equals(tagName)) {
                                    pppoeUser = parser.nextText();
                                }else if (PPPOEPW.equals(tagName)) {
                                    pppoePW = parser.nextText();
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG: // 结束标签
                            // A record is added only when its wifiItem closes; child elements
                            // absent from the file stay null in it.
                            if ("wifiItem".equals(tagName)) {
                                SavedNetInfo info = new SavedNetInfo();
                                info.ssid = ssid;
                                info.ip = ip;
                                info.netmask = netMask;
                                info.route = route;
                                info.dns = dns;
                                info.passWD = passWD;
                                info.pppoePW = pppoePW;
                                info.pppoeUser = pppoeUser;
                                settingArray.add(info);
                            }
                            break;
                    }
                    // 获取下一个事件类型
                    type = parser.next();// 如果不获取，就会一直死循环
                }

            } catch (Exception e) {
                // Any parse or I/O error is only printed; records completed before the error stay
                // in the list, and once it is non-empty the file isn't read again.
                e.printStackTrace();
            } finally {
                CloseUtils.closeIO(inputStream);
            }
        }
        return settingArray;
    }

    /**
     * Linear search for the first record whose ssid equals wifiSsid, loading the file first if
     * needed; returns null when none matches or when wifiSsid is null. Each stored record must
     * have a non-null ssid, or the equals call throws.
     */
    public static SavedNetInfo getNetworkInfo(String wifiSsid){
        SavedNetworkHelper.getNetworkInfos();
        int size = settingArray.size();
        for (int i=0; i<size; i++) {
            SavedNetInfo info = settingArray.get(i);
            if(info.ssid.equals(wifiSsid))
                return info;
        }
        return null;
    }

    public static void saveNetworkInfos(SavedNetInfo newInfo) {

        // This is the static settingArray itself, so updating a found record changes the cached
        // entry directly.
        ArrayList<SavedNetInfo> infos = SavedNetworkHelper.getNetworkInfos();
        boolean hasFound = false;
        int size = infos.size();
        for(int i=0; i<size; i++){
            SavedNetInfo info = infos.get(i);
            if(info.ssid.equals(newInfo.ssid)){
                if(newInfo.ip != null)
                    info.ip = newInfo.ip;
                if(newInfo.netmask != null)
                    info.netmask = newInfo.netmask;
                if(newInfo.route != null)
                    info.route = newInfo.route;
                if(newInfo.dns != null)
                    info.dns = newInfo.dns;
                if(newInfo.passWD != null)
                    info.passWD = newInfo.passWD;
                if(newInfo.pppoePW != null)
                    info.pppoePW = newInfo.pppoePW;
                if(newInfo.pppoeUser != null)
                    info.pppoeUser = newInfo.pppoeUser;
                hasFound = true;
            }
        }
        // A new ssid appends the newInfo object itself, not a copy.
        if(!hasFound)
            SavedNetworkHelper.settingArray.add(newInfo);

        // The whole list is rewritten after each save, even when no field changed.
        SavedNetworkHelper.saveXML();
    }

    /**
     * Writes the cached list to the file, replacing its previous contents: a Settings root holding
     * one wifiItem per record. Each wifiItem has the ssid as an attribute and a child element only
     * for each non-null field. Errors are printed, not thrown, which leaves whatever was written
     * so far.
     */
    public static void saveXML() {
        File file = new File(SavedNetworkHelper.getExternalStorageDirectory(), fpath);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            XmlSerializer serializer = Xml.newSerializer();// 获取系统平台下的XmlSerializer
            serializer.setOutput(fos, "utf-8");
            // Declares UTF-8 with standalone set, matching the "utf-8" encoding getNetworkInfos
            // uses when parsing.
            serializer.startDocument("utf-8", true);
            serializer.startTag(null, "Settings");

            for (int i=0; i<SavedNetworkHelper.settingArray.size(); i++) {
                SavedNetInfo info = SavedNetworkHelper.settingArray.get(i);
                serializer.startTag(null, "wifiItem");
                serializer.attribute(null, SSID, info.ssid);
                if(info.ip != null){
                    serializer.startTag(null, IP);
                    serializer.text(info.ip);
                    serializer.endTag(null, IP);
                }
                if(info.netmask != null){
                    serializer.startTag(null, NETMASK);
                    serializer.text(info.netmask);
                    serializer.endTag(null, NETMASK);
                }
                if(info.route != null){
                    serializer.startTag(null, ROUTE);
                    serializer.text(info.route);
                    serializer.endTag(null, ROUTE);
                }
                if(info.dns != null){
                    serializer.startTag(null, DNS);
                    serializer.text(info.dns);
                    serializer.endTag(null, DNS);
                }
                if(info.passWD != null){
                    serializer.startTag(null, PASSWD);
                    serializer.text(info.passWD);
                    serializer.endTag(null, PASSWD);
                }
                if(info.pppoeUser != null){
                    serializer.startTag(null, PPPOEUSER);
                    serializer.text(info.pppoeUser);
                    serializer.endTag(null, PPPOEUSER);
                }
                if(info.pppoePW != null){
                    serializer.startTag(null, PPPOEPW);
                    serializer.text(info.pppoePW);
                    serializer.endTag(null, PPPOEPW);
                }
                serializer.endTag(null, "wifiItem");
            }

            serializer.endTag(null, "Settings");
            serializer.endDocument();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CloseUtils.closeIO(fos);
        }
    }

}
