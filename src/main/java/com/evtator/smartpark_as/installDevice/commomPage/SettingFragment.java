/*
 * Shows a work-order web page in a WebView and connects it to native screens. The page URL depends
 * on the user's install role. JavaScript commands arrive through a bridge named "android_native":
 * one starts the device-scan activity with registration data, and two broadcast tab-bar show or
 * hide requests. An install-success broadcast is passed back to the page as "installCallback".
 * onActivityCreated runs the setup in a fixed order: register the receiver, build the URL, style
 * the status bar and find the WebView, apply settings, install the client, then decide the cache
 * mode. Every path of that last step ends in dealWithCache, which loads the page.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ViewUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.webViewWrapper.AndroidToJs;
import com.evtator.smartpark_as.webViewWrapper.CheckDebugOrRelease;
import com.evtator.smartpark_as.webViewWrapper.JsToAndroid;
import com.evtator.smartpark_as.webViewWrapper.Version;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
    /**
     * Assigned in initCommon from the inflated layout; initSetting and initClient do nothing while
     * it is null.
     */
    protected WebView webView;
    public static final String TAG = "xiaxia";

    public static final int ACTIVITY_REQ_CODE = 1;
    public static final String URL = "SettingFragment.URL";
    public static final String VERSION_BASE_URL = "SettingFragment.VERSION_BASE_URL";
    public static final String TYPE = "SettingFragment.TYPE";
    public static final String UseCache = "SettingFragment.UseCache";
    public static final String FULLSCREEN = "SettingFragment.FULLSCREEN";
    public static final String DARK_THEME = "SettingFragment.DARK_THEME";
    public static final String STATUS_BAR_COLOR = "SettingFragment.STATUS_BAR_COLOR";


    /**
     * Built from the user's role in onActivityCreated; init loads the page only when this is
     * non-empty.
     */
    private String url = "";
    /**
     * When non-empty, used as the version.json address instead of the one derived from the page
     * URL.
     */
    private String version_base_url = "";
    /**
     * Suffix of the SharedPreferences keys "debug_" + type and "release_" + type, which hold the
     * last stored web version.
     */
    private String type = "";
    private boolean isUseCache = false;
    private boolean isFullScreen = false;
    private boolean isDarkTheme = false;
    private String statusBarColor = "";


    /**
     * Pending web file-input callbacks; onActivityResult answers them once and then clears them.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;


    /**
     * Used only for the asynchronous version.json request in getServerCacheData.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    private String SpFileName = "webview_cache_version";
    /**
     * Makes onPageFinished store the server version only on the first fully loaded page.
     */
    private boolean hasSaveServerVersion = false;
    /**
     * Parsed version.json, set in the network callback and read later in onPageFinished.
     */
    private Version version;
    private InstallSuccessReceiver installReceiver;
    public final int FINISH_TAG = 2;
    public final int SHOW_RECORD_CODE = 5;

    /**
     * WebView calls must run on the UI thread, so the call is posted there and can be made from
     * any thread; the JavaScript result is ignored.
     */
    public void sendToJs(String funcname) {
        Log.i("success", "Android 调用JS 方法");
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AndroidToJs.sendToJs(webView, funcname, null, null, new AndroidToJs.JsCallBack() {
                    @Override
                    public void callBack(String value) {

                    }
                });
            }
        });

    }

    /**
     * 广播接收器，监听设备安装成功信号
     */
    public class InstallSuccessReceiver extends BroadcastReceiver {
        /**
         * Registered in onActivityCreated for the action "ACTION_INSTALL_DEVICE_SUCCESS" and
         * forwards the event to the page as "installCallback".
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("success", "onReceive: 设备安装成功");
            sendToJs("installCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered on the host activity and removed again in onDestroy, so it
        // lives as long as the fragment.
        installReceiver = new InstallSuccessReceiver();
        //注册安装成功广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_INSTALL_DEVICE_SUCCESS");
        getOwnActivity().registerReceiver(installReceiver,intentFilter);

        UserInfoData userAccount = new UserInfoData(getContext());
        String token = userAccount.getUserInfoPhoneData();
        String period = userAccount.getUserInfoPasswordData();

        // Picks the URL by role: "Installer" gets the installer URL and "Manager" gets the manager
        // URL. For any other role, a both-role value of "orderInstall" gets the installer URL and
        // anything else gets the manager URL.
        if(userAccount.getInstallRole().equals("Installer")){
            //安装员
            url = HttpUtil.getRepairOrderUrl(token,period);
        }else if(userAccount.getInstallRole().equals("Manager")){
            //运维经理
            url = HttpUtil.getRepairOrderManagerUrl(token,period);
        }else if(userAccount.getInstallBothOfOneRole().equals("orderInstall")){
            //既是安装员又是运维经理，安装员
            url = HttpUtil.getRepairOrderUrl(token,period);
        }else{
            //既是安装员又是运维经理，运维经理
            url = HttpUtil.getRepairOrderManagerUrl(token,period);
        }

        // Fixed values: not full screen, no server version check, and a white status bar;
        // initCommon and checkCache read them.
        isFullScreen = false;
        isUseCache  =false;
        statusBarColor = "#FFFFFF";
        //链接参数中带有账号信息，日志只打印路径部分
        Log.i(TAG, url.contains("?") ? url.substring(0, url.indexOf("?")) : url);
        // initCommon must run first because it assigns webView. Settings and the client follow,
        // and checkCache comes last because it ends in loadUrl.
        initCommon();
        initSetting();
        initClient();
        checkCache(url);
    }


    /**
     * Called after onCreateView, so getView() returns the inflated layout. With isDarkTheme false,
     * the bar gets dark icons, is made transparent and is then coloured with statusBarColor.
     */
    private void initCommon() {

        ImmersionBar immersionBar = ImmersionBar.with(this);
        if (isFullScreen) {
            immersionBar
                    .fitsSystemWindows(false);
        }
        if (isDarkTheme) {
            immersionBar.statusBarDarkFont(false)
                    .transparentStatusBar();
        } else {
            immersionBar.statusBarDarkFont(true)
                    .transparentStatusBar();
        }
        if (!TextUtils.isEmpty(statusBarColor)) {
            immersionBar.statusBarColor(statusBarColor);
        }
        immersionBar.init();
        webView = getView().findViewById(R.id.webView);
    }


    /**
     * JavaScript must be on for the native bridge, and DOM storage for the page's web storage.
     * File access is allowed, but file URLs may not read other files or other origins.
     */
    private void initSetting() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            //设置布局
            webSettings.setSupportZoom(false);
            webSettings.setLoadWithOverviewMode(true);

            //设置支持js
            webSettings.setJavaScriptEnabled(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
            //设置可访问文件
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setDomStorageEnabled(true);
            // Mixed-content mode exists only from Lollipop; compatibility mode lets an HTTPS page
            // load some HTTP resources.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //混合内容去赃方式
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    private void initClient() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // "tel:" links open the system dialer; returning true stops the WebView from
                    // trying to load them.
                    if (url.startsWith("tel:")) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }

                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    //可以在这控制加载圈的显示和隐藏
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Closes the dialog opened by getServerCacheData.
                    hideProgressDialog();

                    //保存最新的web版本
                    if (version != null && view.getProgress() == 100 && !hasSaveServerVersion) {
                        Log.d("wilberchen", "check isSave sp");
                        hasSaveServerVersion = true;
                        // Reads the app's BuildConfig DEBUG flag, so debug and release builds keep
                        // separate stored versions.
                        boolean isDebug = (boolean) CheckDebugOrRelease.getBuildConfigValue(getContext(), "DEBUG");
                        Log.d(TAG, "主工程" + (isDebug ? "isDebug" : "not isDebug"));
                        if (isDebug) {
                            if (!TextUtils.isEmpty(version.getDebug_Version().getLast_Version())) {
                                SettingFragment.this.saveSp("debug_" + type, version.getDebug_Version().getLast_Version());
                            }
                        } else {
                            if (!TextUtils.isEmpty(version.getRelease_Version().getLast_Version())) {
                                SettingFragment.this.saveSp("release_" + type, version.getRelease_Version().getLast_Version());
                            }
                        }
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // Closes the dialog on a load error too, so the spinner does not stay up.
                    hideProgressDialog();
                    Log.d("wilberchen", "onReceivedError");
                    super.onReceivedError(view, request, error);
                }
            });
        }
    }


    /**
     * With isUseCache true, the server version is fetched first; otherwise the page loads at once
     * without the cache.
     */
    private void checkCache(String url) {
        if (isUseCache) {
            getServerCacheData(url);
        } else {
            dealWithCache(false);
        }
    }


    private void getServerCacheData(String url) {
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }
        if (!TextUtils.isEmpty(url)) {
            final String requestJsonUrl;
            if (!TextUtils.isEmpty(version_base_url)) {
                requestJsonUrl = version_base_url;
            } else {
                requestJsonUrl = url.substring(0, url.lastIndexOf("/")) + "/version.json";
            }

            Log.d("wilberchen", "requestJsonUrl = " + requestJsonUrl);
            // Closed in both network callbacks, in onPageFinished or in onReceivedError.
            showProgressDialog();
            Request request = new Request.Builder().url(requestJsonUrl).get().build();
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp callbacks run on a background thread, and the dialog and WebView must
                    // be used on the UI thread; a failed request loads the page without the cache.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            dealWithCache(false);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            try {
                                if (response != null && response.body() != null) {
                                    // The body can be read only once; its text is parsed as a
                                    // Version.
                                    String responseData = response.body().string().toString();

                                    Version version = JSON.parseObject(responseData, Version.class);
                                    String serverVersion = "";
                                    boolean isDebug = (boolean) CheckDebugOrRelease.getBuildConfigValue(getContext(), "DEBUG");
                                    if (version != null) {
                                        SettingFragment.this.version = version;
                                        // Debug builds prefer the debug version and fall back to
                                        // the release version. Example: empty debug last version
                                        // with release "1.2" gives serverVersion "1.2".
                                        if (isDebug && version.getDebug_Version() != null && !TextUtils.isEmpty(version.getDebug_Version().getLast_Version())) {
                                            serverVersion = version.getDebug_Version().getLast_Version();
                                        } else {
                                            if (version.getRelease_Version() != null && !TextUtils.isEmpty(version.getRelease_Version().getLast_Version())) {
                                                serverVersion = version.getRelease_Version().getLast_Version();
                                            }
                                        }
                                    }

                                    String localVersion = "";
                                    if (isDebug) {
                                        // getLocalSp returns "" when nothing was stored yet, which
                                        // forces the no-cache branch below.
                                        localVersion = getLocalSp("debug_" + type);
                                    } else {
                                        localVersion = getLocalSp("release_" + type);
                                    }

                                    // The cache is used only when both versions are known and
                                    // equal. Example: local "1.2" and server "1.2" give
                                    // LOAD_DEFAULT. Server "1.3" gives LOAD_NO_CACHE, and
                                    // onPageFinished then stores "1.3".
                                    if (!TextUtils.isEmpty(localVersion) && !TextUtils.isEmpty(serverVersion)) {
                                        if (TextUtils.equals(localVersion, serverVersion)) {
                                            dealWithCache(true);
                                        } else {
                                            dealWithCache(false);
                                        }
                                    } else {
                                        dealWithCache(false);
                                    }
                                } else {
                                    dealWithCache(false);
                                }
                            } catch (Exception e) {
                                // Any parsing or reading error still loads the page, just without
                                // the cache.
                                dealWithCache(false);
                            }
                        }
                    });
                }
            });
        } else {
            dealWithCache(false);
        }
    }

    /**
     * commit writes synchronously, so the value is stored before this returns.
     */
    private void saveSp(String localResKey, String version) {
        SharedPreferences preferences = getOwnActivity().getSharedPreferences(SpFileName, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(localResKey, version);
        editor.commit();

    }

    public String getLocalSp(String localResKey) {
        SharedPreferences preferences = getOwnActivity().getSharedPreferences(SpFileName, Activity.MODE_PRIVATE);
        return preferences.getString(localResKey, "");
    }


    /**
     * Every path of the cache decision ends here, so this is the one place that starts loading.
     * LOAD_DEFAULT uses valid cached resources, and LOAD_NO_CACHE always goes to the network.
     */
    private void dealWithCache(boolean isUseCache) {
        WebSettings webSettings = webView.getSettings();
        if (isUseCache) {
            //使用 缓存
            Log.d("wilberchen", "使用缓存");
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            Log.d("wilberchen", "不使用缓存");
            //不使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        // CookieSyncManager must be created before CookieManager on older Android versions.
        // Session cookies are cleared so each load starts without them.
        CookieSyncManager.createInstance(getOwnActivity());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        init();
    }


    /**
     * Loads the page and registers the bridge object that the page calls as "android_native".
     */
    private void init() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            webView.addJavascriptInterface(new JsToAndroid(new JsToAndroid.ControllCallBack() {
                @Override
                public void callback(String cmd, String data1, String data2) {


                    // The four handled commands pass data1 as the command and data2 as the data to
                    // onRevJsCmd, so the page must repeat the command name in data1. "goback" and
                    // unknown commands are ignored.
                    switch (cmd) {
                        case "clickedInstall":
                            //用于安装调用原生
                            onRevJsCmd(data1,data2);
                            break;
                        case "installCallback":
                            //用于设备安装成功后调用
                            onRevJsCmd(data1,data2);
                            break;
                        case "showTabbar":
                            onRevJsCmd(data1,data2);
                            break;
                        case "hideTabbar":
                            onRevJsCmd(data1,data2);
                            break;
                        case "goback":
                            //页面返回时调用，不做处理
                            break;
                    }
                }
            }), "android_native");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            if (uploadMessage == null && uploadMessageAboveL == null) return;

            if (resultCode != Activity.RESULT_OK) {
                if (null != uploadMessageAboveL) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }

            if (requestCode == FILE_CAMERA_RESULT_CODE) {
                Uri result = data == null || resultCode != Activity.RESULT_OK ? null
                        : data.getData();

                // When the result carries no URI, a camera photo at cameraFielPath is used if that
                // file exists.
                if (null == result && hasFile(cameraFielPath)) {
                    result = Uri.fromFile(new File(cameraFielPath));
                }

                // The Uri[] callback used from Android 5.0 takes priority; each callback is
                // cleared after one answer.
                if (null != uploadMessageAboveL) {//5.0
                    uploadMessageAboveL
                            .onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else if (null != uploadMessage) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;

                }
            }
        }

    }


    /**
     * For "clickedInstall", data is JSON such as
     * {"terminalTypeString":"x","htmlGroupId":3,"htmlGroupName":"g","InstallId":7}. Missing
     * optional keys become "" or 0. A missing InstallId makes getInt throw, and the scan activity
     * is not started.
     */
    public void onRevJsCmd(String cmd,String data)  {
        if(cmd.equals("clickedInstall")){
            Log.d(TAG, "onRevJsCmd " + cmd+"data:"+data);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data);
                String terminalTypeString = jsonObject.optString("terminalTypeString");
                String htmlGroupName = jsonObject.optString("htmlGroupName");

                // The shared RegisterTools instance is filled, with source type "order", before
                // AutoScanDeviceActivity starts.
                RegisterTools.getInstance().setSourceType("order");
                RegisterTools.getInstance().setTerminalTypeString(terminalTypeString);
                RegisterTools.getInstance().setHtmlGroupId(jsonObject.optInt("htmlGroupId"));
                RegisterTools.getInstance().setHtmlGroupName(htmlGroupName);
                RegisterTools.getInstance().setInstallId(jsonObject.getInt("InstallId"));


                Intent intent = new Intent(this.getOwnActivity(), AutoScanDeviceActivity.class);
                Log.d(TAG, "onRevJsCmd " + cmd+"installID:"+jsonObject.getInt("InstallId"));
                startActivity(intent);
            } catch (JSONException e) {
                return;
            }



        }else if(cmd.equals("installCallback")){
            Log.d(TAG, "onRevJsCmd " + cmd+"data:"+data);
        }else if(cmd.equals("showTabbar")){
            Log.d(TAG, "onRevJsCmd " + cmd+"data:"+data);
            //显示底部Tab
            Intent broadCastIntent = new Intent();
            // Show and hide use the same action "ACTION_TABBAR_SHOW"; receivers tell them apart by
            // the "status" extra, "show" or "hide".
            broadCastIntent.setAction("ACTION_TABBAR_SHOW");
            broadCastIntent.putExtra("status","show");
            getOwnActivity().sendBroadcast(broadCastIntent);
        }else if(cmd.equals("hideTabbar")){
            Log.d(TAG, "onRevJsCmd " + cmd+"data:"+data);
            //隐藏底部Tab
            Intent broadCastIntent = new Intent();
            broadCastIntent.setAction("ACTION_TABBAR_SHOW");
            broadCastIntent.putExtra("status","hide");
            getOwnActivity().sendBroadcast(broadCastIntent);
        }
    }


    /**
     * Path of a camera photo; onActivityResult uses it only when hasFile finds the file.
     */
    private String cameraFielPath;

    /**
     * Request code handled by onActivityResult.
     */
    private static final int FILE_CAMERA_RESULT_CODE = 129;

    /**
     * False for a null or empty path as well as for a path with no file.
     */
    private boolean hasFile(String file) {
        return !TextUtils.isEmpty(file) && new File(file).exists();
    }


    /**
     * Unregisters the receiver from onActivityCreated; nulling it makes a second call skip the
     * unregister. Loading is stopped before the WebView is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (installReceiver != null) {
            getOwnActivity().unregisterReceiver(installReceiver);
            installReceiver = null;
        }
        if (webView != null) {
            Log.d("webview", "destroyWebview");
            webView.stopLoading();
            webView.destroy();
        }
    }


}
