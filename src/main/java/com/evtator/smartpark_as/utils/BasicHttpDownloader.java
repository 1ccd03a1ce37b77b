/*
 * Each call starts its own thread, so requests run side by side and their messages may reach the
 * handler in any order; arg1 tells them apart. The message is obtained from the handler, so it is
 * handled on that handler's thread.
 */
package com.evtator.smartpark_as.utils;

import android.os.Handler;
import android.os.Message;

import com.evtator.smartpark_as.constract.MemoryUserInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GETs a URL on a worker thread and hands the reply to the handler as a Message: arg1 = the
 * request code, arg2 = 0 on success (else the HTTP status or -1), obj = the body text.
 */
public class BasicHttpDownloader {
    private static BasicHttpDownloader instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized BasicHttpDownloader getInstance() {
        if (instance == null) {
            instance = new BasicHttpDownloader();
        }
        return instance;
    }

    public void getResultFromUrlWithSession(final String url, final Handler handler, final int reqCode) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = reqCode;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // The token is read when the thread runs; without one, the request goes out
                    // with no token header.
                    if (MemoryUserInfo.token != null && !MemoryUserInfo.token.isEmpty()) {
                        conn.setRequestProperty("token", MemoryUserInfo.token);
                    }
                    // A reply that is not valid HTTP gives -1 here, the same arg2 value a thrown
                    // error produces.
                    int code = conn.getResponseCode();
                    if (code == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        try {
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            byte[] buf = new byte[4096];
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                            }
                            msg.arg2 = 0;
                            msg.obj = out.toString("UTF-8");
                        } finally {
                            in.close();
                        }
                    } else {
                        // Other statuses leave obj null, so callers must check arg2 before reading
                        // obj.
                        msg.arg2 = code;
                    }
                } catch (Exception e) {
                    MyLog.e("BasicHttpDownloader", url + " " + e);
                    // This also covers failures while reading a 200 body, which leave obj null.
                    msg.arg2 = -1;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // Sent after success, an error status or an exception alike, so each call yields
                // one message.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
