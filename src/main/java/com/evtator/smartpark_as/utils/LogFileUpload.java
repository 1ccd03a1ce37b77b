/*
 * Uploads the app's daily log files to a log server according to a server-side config.
 * getUploadJsonInfo fetches that config and hands the matching per-phone entry to a callback. The
 * caller then passes that entry to uploadFiles, which selects the log files for the entry's day
 * through MyLog.getLogFiles and sends each one through pushFile. Uploaded names are recorded in
 * UserInfoData, and uploadFiles reads them back to skip files already sent unless the entry forces
 * re-upload.
 */
package com.evtator.smartpark_as.utils;

import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.evtator.smartpark_as.base.UserInfoData;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogFileUpload {
    public static String Tag = "LogFileUpload";

    /**
     * Receives the config entry that matched the given phone. It is not called when no entry
     * matches or when the request or parsing fails.
     */
    public interface LogFileBeanSmartchargeCallBack {
        void onGetData(LogFileBeanSmartcharge bean);
    }

    /**
     * data must be non-null whenever log files are found for the day. Uploads run asynchronously,
     * so names are recorded in data only after each request succeeds.
     */
    public static void uploadFiles(LogFileBeanSmartcharge bean, UserInfoData data) {
        if (bean == null) return;
        int diffDay = bean.getDiffDay();
        File[] files = MyLog.getLogFiles(diffDay);
        if (files != null && files.length > 0) {
            String logfiles = data.getLogFiles();
            for (File file : files) {
                String name = file.getName();
                // Recorded names carry the "smartcharge_" prefix added in pushFile, so this
                // substring check still finds the plain file name inside them.
                if (logfiles.contains(name) && bean.getForceReupload() == 0) {
                    //文件已经上传
                    MyLog.d("log", "upload file exist " + name);
                } else {
                    pushFile(file, data);
                }
            }
        }
    }


    public static void getUploadJsonInfo(final String app, final String phone, final LogFileBeanSmartchargeCallBack callBack) {
        String url = HttpUtil.getLogServerHost() + "/app/uploadConfig.json";
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    String config = new String(response);
                    JSONObject obj = new JSONObject(config);
                    // A response without a code key throws here, and the silent catch below then
                    // skips the callback.
                    int code = obj.getInt("code");
                    Log.d(Tag, "" + config);
                    LogFileBeanRootClass beanRoot = new LogFileBeanRootClass(obj);
                    // Only apps whose name starts with "smartCharge" are matched, and only against
                    // the smartcharge array; the first entry whose phone equals the given phone
                    // wins.
                    if (app != null && app.startsWith("smartCharge")) {
                        LogFileBeanSmartcharge[] tmp = beanRoot.getSmartcharge();
                        if (tmp != null && tmp.length > 0 && !TextUtils.isEmpty(phone)) {
                            for (LogFileBeanSmartcharge bean : tmp) {
                                if (phone.equals(bean.getPhone())) {
                                    if (callBack != null) callBack.onGetData(bean);
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception e) {

                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });

    }

    private static void pushFile(File file, UserInfoData data) {
        try {
            if (file.exists()) {
                String name = "smartcharge_" + file.getName();
                // The current time in milliseconds, sent as the r parameter alongside the
                // signature.
                String r = System.currentTimeMillis() + "";
                Map<String, String> params = new HashMap<>();
                params.put("fileType", "400");
                params.put("fileName", name);
                params.put("r", r);
                // The signature is computed over fileType, fileName and r before sign itself is
                // put into the map.
                String sign = HttpUtil.getSign(params);

                params.put("sign", sign);
                RequestParams httpParams = new RequestParams();

                httpParams.put("logfile", file);

                // The same values are repeated in the query string, while the file goes in the
                // multipart body under logfile.
                String url = HttpUtil.getLogServerHost() + "/edu/easyad/cmd/client/resource/upload.htm?fileType=400&r="+r+"&fileName="+name+"&sign="+sign;
                NetWorkManager.post(
                        url,
                        httpParams,
                        new NetWorkManager.NetWorkCallBack() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                try {
                                    String resultStr = new String(response);
                                    JSONObject obj = new JSONObject(resultStr);
                                    int r =  obj.getInt("code");
                                    // Only code 0 counts as success. Any other result leaves the
                                    // file unrecorded, so a later uploadFiles call tries it again.
                                    if (r==0) {
                                        MyLog.d("log","upload file sucess "+name);
                                        if (data != null) {
                                            data.addLogFiles(name);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                            }
                        });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
