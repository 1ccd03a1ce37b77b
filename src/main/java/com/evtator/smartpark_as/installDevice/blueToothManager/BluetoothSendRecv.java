/*
 * Encodes and decodes the text frames sent over the Bluetooth link, and forwards received ones to
 * the UI. A text frame is the byte CMD_FE followed by segments such as "action:hello;data:x",
 * joined by '#'. recv_parse splits a frame into one Bundle per segment, and combineData(Bundle)
 * builds a frame from a Bundle. combineData(int) builds a two-byte key frame led by CMD_KEY, which
 * recv_parse does not decode. terminalSendToUI turns a Bundle back into the same action and data
 * text and broadcasts it as bytes.
 */
package com.evtator.smartpark_as.installDevice.blueToothManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BluetoothSendRecv {
    public final static byte CMD_FE = (byte) 0xFE;
    public final static byte CMD_KEY = 0x00;
    public final static String KEY_ACTION = "action";
    public final static String KEY_DATA = "data";
    public final static String KEY_TER_APP = "bt_link";
    public final static String KEY_APPINFO = "line";
    public final static String ACITON_HELLO = "hello";
    public final static String SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH = "com.evtator.piatconst.action.SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH";
    // ac终端请求配网 + 请求配网响应
    public final static String cfg_net_req_req = "cfg_net_req";
    public final static String terminal_info_req = "terminal_info_req";
    public final static String terminal_info_req_ack = "terminal_info_ack";
    public final static String cfg_net_ack = "cfg_net_ack";
    public final static String hostap_info_ack = "hostap_info_ack";
    public final static String terminal_reg_req = "terminal_reg_req";
    public final static String terminal_reg_start = "terminal_reg_start";
    public final static String terminal_reg_ack = "terminal_reg_ack";
    public final static String terminal_reg_end = "terminal_reg_end";

    /********ac侧进行设备管理********/
    public final static String param_get_req = "param_get_req";
    public final static String param_get_ack = "param_get_ack";
    /**
     * Has the same value as cfg_net_req_req, so a received "cfg_net_req" action matches both.
     */
    public final static String param_cfg_req = "cfg_net_req";
    public final static String param_cfg_ack = "param_cfg_ack";

    public final static String release_offline_prog_req = "release_offline_prog_req";
    public final static String release_offline_prog_ack = "release_offline_prog_ack";

    /**
     * Returns null when the input has fewer than 2 bytes or its first byte is not CMD_FE. It also
     * returns null when the text holds only '#' characters, because split then yields no segments.
     */
    public static List<Bundle> recv_parse(byte[] in_data) {
        if (in_data.length < 2)
            return null;
        byte cmd_type = in_data[0];
        switch (cmd_type) {
            case CMD_FE:
                byte[] buff = new byte[in_data.length - 1];
                System.arraycopy(in_data, 1, buff, 0, in_data.length - 1);
                try {
                    String str_cmd = new String(buff, "UTF-8");
                    List<Bundle> list = new ArrayList<>();
                    // Example: FE followed by "action:hello;data:x#action:bye" yields
                    // {action=hello, data=x} and then {action=bye, data=x}, because data is not
                    // reset between segments.
                    String[] result = str_cmd.split("#");
                    if (result.length > 0) {
                        // key and data keep their last values across segments
                        String key = null, data = null;
                        for (String str : result) {
                            // Runs once; a segment without "action" still adds a Bundle carrying
                            // the previous key and data.
                            do {
                                int keyIndx = str.indexOf(KEY_ACTION);
                                if (keyIndx >= 0) {
                                    // The ';' search starts at offset 7, the length of "action:",
                                    // so the action name is expected to begin the segment.
                                    int serIndx = str.indexOf(";", 7);
                                    if (serIndx == -1) {
                                        // With no ';', everything after "action:" becomes the key
                                        // and data keeps its previous value.
                                        key = str.substring(keyIndx
                                                + BluetoothSendRecv.KEY_ACTION.length() + 1);
                                    } else {
                                        key = str.substring(keyIndx
                                                + BluetoothSendRecv.KEY_ACTION.length() + 1, serIndx);
                                        // Searched from the ';' onward, so data is everything
                                        // after "data:" up to the segment end, including any
                                        // further ';'.
                                        int keyDataIndx = str.indexOf("data:", serIndx);
                                        if (keyDataIndx > 0) {
                                            data = str.substring(keyDataIndx + 5);
                                        }
                                    }
                                }
                            } while (false);
                            Bundle bundle = new Bundle();
                            if (null != key) {
                                bundle.putString(KEY_ACTION, key);
                            }
                            if (null != data) {
                                bundle.putString(KEY_DATA, data);
                            }
                            list.add(bundle);
                        }
                        return list;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return null;
    }

    // termianl app ---> ui
    public static void terminalSendToUI(Context context, Bundle bundle) {
        Intent intent = new Intent(SERV_APP_SEND_TO_CLIENT_BY_BLUETOOTH);
        String key = "action";
        String data = "data";
        String ter_app = KEY_TER_APP;
        String action = bundle.getString(key);
        String data_content = bundle.getString(data);
        String bt_link = bundle.getString(ter_app);
        String data_ui = null;
        if (action != null) {
            data_ui = "action:" + action;
        }
        if (data_content != null) {
            data_ui += ";";
            data_ui += "data:";
            data_ui += data_content;
        }

        if (bt_link != null) {
            intent.putExtra(ter_app, bt_link);
        }
        intent.putExtra(data, data_ui != null ? data_ui.getBytes() : new byte[0]);
        context.sendBroadcast(intent);
    }

    // UI ---> terminal app
    public static byte[] combineData(Bundle bundle) {
        String key = "action";
        String data = "data";
        String ter_app = "line";
        String action = bundle.getString(key);
        String data_content = bundle.getString(data);
        String bt_link = bundle.getString(ter_app);
        String data_ui = null;
        if (action != null) {
            data_ui = "action:" + action;
        }

        if (bt_link != null) {
            data_ui += ";";
            data_ui += "bt_link:";
            data_ui += bt_link;
        }

        if (data_content != null && data_content.length() > 0) {
            data_ui += ";";
            data_ui += "data:";
            data_ui += data_content;
        }
        if (data_content != null)
            Log.v("send", data_content);
        if (data_ui != null)
            Log.v("send", data_ui);
        byte[] buf = data_ui.getBytes();
        // CMD_FE goes in byte 0 and the text follows, the layout recv_parse expects.
        byte[] out_buf = new byte[buf.length + 1];
        out_buf[0] = CMD_FE;
        System.arraycopy(buf, 0, out_buf, 1, buf.length);
        return out_buf;
    }

    /**
     * Only the low 8 bits of ctrl_data are kept: 258 becomes 0x02 and -1 becomes 0xFF.
     */
    public static byte[] combineData(int ctrl_data) {
        byte[] out_buf = new byte[2];
        out_buf[0] = CMD_KEY;
        out_buf[1] = (byte) ctrl_data;
        return out_buf;
    }

}
