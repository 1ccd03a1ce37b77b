/*
 * All requests share one static client, and handler() sets its token header from MemoryUserInfo
 * just before each request, so the header carries the token current at call time. refreshToken
 * logs in again through get with the stored phone and password and writes the new token to
 * MemoryUserInfo, where the next request picks it up. getAesUserInfo encrypts the same stored
 * account.
 */
package com.evtator.smartpark_as.utils;

import android.text.TextUtils;

import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * GET/POST over loopj's AsyncHttpClient; the callback runs on the calling thread's looper. The
 * logged-in user's token goes along as the "token" header.
 */
public class NetWorkManager {
    private static final String TAG = "NetWorkManager";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public interface NetWorkCallBack {
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
    }

    public static void get(String url, RequestParams params, NetWorkCallBack callBack) {
        // the log file is uploaded: a login's password stays out of it
        MyLog.d(TAG, "get " + url.replaceAll("password=[^&]*", "password=***"));
        // handler() runs before the request starts, so the header it sets goes out with this
        // request.
        client.get(url, params, handler(callBack));
    }

    public static void post(String url, RequestParams params, NetWorkCallBack callBack) {
        MyLog.d(TAG, "post " + url);
        client.post(url, params, handler(callBack));
    }

    private static AsyncHttpResponseHandler handler(final NetWorkCallBack callBack) {
        // Removing the header first stops an earlier token from going out once
        // MemoryUserInfo.token is empty.
        client.removeHeader("token");
        if (!TextUtils.isEmpty(MemoryUserInfo.token)) {
            client.addHeader("token", MemoryUserInfo.token);
        }
        return new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A null success body becomes an empty array, so callers can build a String from
                // it. Failure bodies are passed on as they are and may be null.
                if (callBack != null) callBack.onSuccess(statusCode, headers, responseBody == null ? new byte[0] : responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (callBack != null) callBack.onFail(statusCode, headers, responseBody, error);
            }
        };
    }

    /** The stored account, AES-encrypted, for the user= parameter of the H5 pages. */
    public static String getAesUserInfo() {
        UserInfoData data = new UserInfoData(BaseApplication.getInstance());
        // Type 2 matches the login type refreshToken uses.
        return AES.toJsonEncrypt_aes(data.getUserInfoPhoneData(), data.getUserInfoPasswordData(), 2);
    }

    /** Logs in again with the stored account and keeps the new token. */
    public static void refreshToken() {
        UserInfoData data = new UserInfoData(BaseApplication.getInstance());
        String phone = data.getUserInfoPhoneData();
        String password = data.getUserInfoPasswordData();
        // With no stored account there is nothing to log in with, so the token stays as it is.
        // Otherwise the login goes through get, which masks the password in the log.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }
        get(HttpUtil.getAuthUrl(phone, password, 2), null, new NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Only a SUCCESS resultCode replaces the token; any other result keeps the old
                    // one, and a reply without user.token throws and is logged.
                    if ("SUCCESS".equals(json.optString("resultCode"))) {
                        MemoryUserInfo.token = json.getJSONObject("user").getString("token");
                    }
                } catch (Exception e) {
                    MyLog.e(TAG, "refreshToken " + e);
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                MyLog.e(TAG, "refreshToken failed " + statusCode);
            }
        });
    }
}
