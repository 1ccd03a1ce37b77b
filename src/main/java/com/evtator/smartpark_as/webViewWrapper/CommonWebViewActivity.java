/*
 * Hosts a WebView for a URL passed in intent extras, chooses its cache mode by comparing a remote
 * version file with a locally stored version, and turns JavaScript bridge actions into native
 * screens, results and broadcasts. onCreate runs in a fixed order: extras are read, the title and
 * status bars are styled, WebView settings and clients are installed, and checkCache either
 * fetches the version JSON or goes straight to dealWithCache. dealWithCache sets the cache mode
 * and cookies, then calls init, which loads the page and registers the "android_native" bridge.
 * The fetched version and the hasSaveServerVersion flag are read later in onPageFinished to store
 * the server version for the next launch. File chooser callbacks and the camera file path stay in
 * fields between take and onActivityResult.
 */
package com.evtator.smartpark_as.webViewWrapper;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.evtator.smartpark_as.BaseActivity;
import com.evtator.smartpark_as.LoginActivity;
import com.evtator.smartpark_as.PersonCenterActivity;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.AutoScanDeviceActivity;
import com.evtator.smartpark_as.installDevice.LineInstallParam;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply subClassInit and may override onBackFinish and onRevJsCmd to handle page
 * actions.
 */
public abstract class CommonWebViewActivity extends BaseActivity {

    public static final String TAG = "WebViewLog";

    protected WebView webView;
    private RelativeLayout title_bar;
    private ImageView back_img;
    private TextView title;

    public final int FINISH_TAG = 2;
    public final int SHOW_RECORD_CODE = 5;
    /**
     * Extra keys that callers put into the launching intent to configure this screen.
     */
    public static final String DARK_THEME = "CommonWebViewActivity.DARK_THEME";
    public static final String FULLSCREEN = "CommonWebViewActivity.FULLSCREEN";
    public static final String STATUS_BAR_COLOR = "CommonWebViewActivity.STATUS_BAR_COLOR";
    public static final String TITLE_BAR = "CommonWebViewActivity.TITLE_BAR";

    /**
     * Stays empty when the URL extra is absent; init then loads nothing and subClassInit never
     * runs.
     */
    private String url = "";
    public static final String URL = "CommonWebViewActivity.URL";

    /**
     * When non-empty, used as the full address of the version JSON instead of one derived from
     * url.
     */
    private String version_base_url = "";
    public static final String VERSION_BASE_URL = "CommonWebViewActivity.VERSION_BASE_URL";

    /**
     * Suffix for the preference keys "debug_" and "release_" that hold the last seen server
     * version, so a type of "fee" is stored under "release_fee" in a release build.
     */
    private String type = "";
    public static final String TYPE = "CommonWebViewActivity.TYPE";

    /**
     * Request code of the chooser started by take, matched again in onActivityResult.
     */
    private static final int FILE_CAMERA_RESULT_CODE = 129;
    /**
     * Single-Uri callback from the openFileChooser path; cleared once a value is delivered.
     */
    private ValueCallback<Uri> uploadMessage;

    /**
     * Uri-array callback from onShowFileChooser; served before uploadMessage when both are set.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Absolute path of the image file the camera apps were asked to write; used when the result
     * intent carries no data Uri.
     */
    private String cameraFielPath;

    /**
     * When false, the version check is skipped and the page always loads with LOAD_NO_CACHE.
     */
    private boolean isUseCache = false;
    private boolean isFullScreen = false;
    private boolean isDarkTheme = false;
    private boolean isUseSelfTitleBar = false;
    private String statusBarColor = "";

    public static final String UseCache = "CommonWebViewActivity.UseCache";

    public static final int ACTIVITY_REQ_CODE = 1;

    private String titledesc = "";

    public static final String TITLE_BAR_TITLE_DESC = "CommonWebViewActivity.TITLE_BAR_TITLE_DESC";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initCommon looks up its views.
        setContentView(R.layout.activity_common_webview);

        // initIntent runs first because the title text, bar visibility and cache choice depend on
        // the extras; checkCache runs last because it needs webView and its settings.
        initIntent();
        initCommon();
        initSetting();
        initClient();
        checkCache(url);
    }

    /**
     * Each field is overwritten only when its extra is present, so any extra that is absent keeps
     * the default set at its declaration.
     */
    private void initIntent() {
        if (getIntent().hasExtra(URL)) {
            url = getIntent().getStringExtra(URL);
        }

        if (getIntent().hasExtra(VERSION_BASE_URL)) {
            version_base_url = getIntent().getStringExtra(VERSION_BASE_URL);
        }

        if (getIntent().hasExtra(TYPE)) {
            type = getIntent().getStringExtra(TYPE);
        }

        if (getIntent().hasExtra(UseCache)) {
            isUseCache = getIntent().getBooleanExtra(UseCache, false);
        }

        //全屏显示状态栏和导航栏 针对的是状态栏
        if (getIntent().hasExtra(FULLSCREEN)) {
            isFullScreen = getIntent().getBooleanExtra(FULLSCREEN, false);
        }

        if (getIntent().hasExtra(DARK_THEME)) {
            // The default of true applies only when the extra exists but is not a boolean.
            isDarkTheme = getIntent().getBooleanExtra(DARK_THEME, true);
        }

        if (getIntent().hasExtra(STATUS_BAR_COLOR)) {
            statusBarColor = getIntent().getStringExtra(STATUS_BAR_COLOR);
        }

        if (getIntent().hasExtra(TITLE_BAR)) {
            isUseSelfTitleBar = getIntent().getBooleanExtra(TITLE_BAR, false);
        }

        if (getIntent().hasExtra(TITLE_BAR_TITLE_DESC)) {
            titledesc = getIntent().getStringExtra(TITLE_BAR_TITLE_DESC);
        }
    }

    private void initCommon() {
        title_bar = findViewById(R.id.title_bar);
        back_img = findViewById(R.id.back_img);
        title = findViewById(R.id.title);

        // An empty titledesc leaves the title blank.
        title.setText(titledesc);

        // The title bar arrow finishes the screen at once and does not step back through WebView
        // history, unlike the back key in onKeyDown.
        back_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (isUseSelfTitleBar) {
            title_bar.setVisibility(View.VISIBLE);
        } else {
            title_bar.setVisibility(View.GONE);
        }

        // Options collected on the builder take effect only when init is called below.
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        if (isFullScreen) {
            mImmersionBar.fitsSystemWindows(false);
        }

        // A dark theme means a light status bar font; both branches make the status bar
        // transparent.
        if (isDarkTheme) {
            mImmersionBar.statusBarDarkFont(false).transparentStatusBar();
        }else {
            mImmersionBar.statusBarDarkFont(true).transparentStatusBar();
        }

        // The colour string is passed to ImmersionBar unchanged and only when it is non-empty.
        if (!TextUtils.isEmpty(statusBarColor)) {
            mImmersionBar.statusBarColor(statusBarColor);
        }

        mImmersionBar.init();   //所有子类都将继承这些相同的属性

        // initSetting and initClient do nothing when this lookup returns null.
        webView = findViewById(R.id.webView);
    }

    private void initSetting() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();

            // JavaScript and DOM storage are on; file access is allowed, but pages loaded from
            // file URLs cannot read other files or other origins.
            settings.setSupportZoom(false);
            settings.setLoadWithOverviewMode(true);  //当WebView加载页面时，自适应屏幕大小
            settings.setJavaScriptEnabled(true);    //设置WebView支持JavaScript
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccess(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setDomStorageEnabled(true);
            settings.setGeolocationEnabled(true);

            // Mixed content mode exists only from Lollipop on; compatibility mode lets some http
            // content load inside https pages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //SDK在LOLLIPOP(5.0)以上
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }
        }
    }

    private void initClient() {
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient() {   //加载不在弹出网页
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // A tel link opens the dialer with the number filled in but does not place the
                    // call; returning true keeps the WebView from loading it, while other URLs
                    // fall back to the default so the WebView loads them itself.
                    if (url.startsWith("tel:")) {   //拨打电话逻辑
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The dialog shown here is hidden again in onPageFinished or onReceivedError.
                    showProgressDialog(true);   //开始加载时弹窗
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgressDialog();

                    //确保加载完成 已获取到服务器版本号 且没有保存过
                    if (version != null && view.getProgress() == 100
                            && !hasSaveServerVersion) {
                        Log.d(TAG, "check isSave sp");
                        hasSaveServerVersion = true;

                        // The app's DEBUG build flag, read at runtime, picks both the preference
                        // key and the version block that is stored.
                        boolean isDebug = (boolean) CheckDebugOrRelease.getBuildConfigValue(CommonWebViewActivity.this, "DEBUG");
                        Log.d(TAG, "主工程" + (isDebug ? "isDebug" : "not isDebug"));
                        if (isDebug) {
                            if (version.getDebug_Version() != null
                                    && !TextUtils.isEmpty(version.getDebug_Version().getLast_Version())) {   //有版本号才保存
                                //保存最新的版本号
                                saveSp("debug_" + type, version.getDebug_Version().getLast_Version());
                            }
                        } else {
                            if (version.getRelease_Version() != null
                                    && !TextUtils.isEmpty(version.getRelease_Version().getLast_Version())) {   //有版本号才保存
                                //保存最新的版本号
                                saveSp("release_" + type, version.getRelease_Version().getLast_Version());
                            }
                        }
                    }

                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // This overload is also called for failed sub-resources, so the dialog can be
                    // hidden before the main page finishes.
                    hideProgressDialog();
                    Log.d(TAG, "onReceivedError");
                    super.onReceivedError(view, request, error);
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                    // Geolocation is granted to every origin without asking; false means the grant
                    // is not retained, so the prompt comes back the next time.
                    callback.invoke(origin, true, false);
                    super.onGeolocationPermissionsShowPrompt(origin, callback);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                }

                //旧版本系统的文件选择回调
                public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
                    uploadMessage = filePathCallback;
                    take();
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                    // Returning true tells the WebView that filePathCallback will be called later;
                    // onActivityResult must deliver a value, or null on cancel, for the page to be
                    // able to choose files again.
                    uploadMessageAboveL = filePathCallback;
                    take();
                    return true;
                }
            });
        }
    }

    /**
     * Preferences file shared by saveSp and getLocalSp.
     */
    private String SpFileName = "webview_cache_version";

    /**
     * Set only from a successful parse in getServerCacheData; while null, onPageFinished stores
     * nothing.
     */
    private Version version;

    private OkHttpClient okHttpClient = new OkHttpClient();

    private void checkCache(String url) {
        // Both branches end in dealWithCache, which is what finally loads the page.
        if (isUseCache) {   //需要使用缓存 才需要进行版本号的比较
            getServerCacheData(url);
        } else {    //不需要使用缓存
            dealWithCache(false);
        }
    }

    /**
     * Set in onPageFinished so the server version is written at most once per activity.
     */
    private boolean hasSaveServerVersion = false;

    private void getServerCacheData(String url) {
        // Drops the query so the folder can be derived, e.g. "a/b/index.html?id=3" becomes
        // "a/b/index.html" and the version file becomes "a/b/version.json".
        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));  //删除问号及其后的内容
        }

        if (!TextUtils.isEmpty(url)) {
            String requestJsonUrl = "";
            if (!TextUtils.isEmpty(version_base_url)) {
                requestJsonUrl = version_base_url;
            } else {
                requestJsonUrl = url.substring(0, url.lastIndexOf("/")) + "/version.json";
            }

            Log.d(TAG, "requestJsonUrl = " + requestJsonUrl);

            // Hidden again on the UI thread in both the failure and the response callbacks.
            showProgressDialog();

            Request request = new Request.Builder().url(requestJsonUrl).get().build();
            // enqueue calls back on an OkHttp background thread, so both callbacks move to the UI
            // thread before touching the dialog or the WebView.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            dealWithCache(false);   //不使用缓存
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here, off the UI thread; a read failure leaves it null,
                    // which later turns off the cache.
                    String read = null;
                    try {
                        if (response != null && response.body() != null) {
                            read = response.body().string();
                        }
                    } catch (IOException e) {
                        read = null;
                    }
                    final String body = read;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            try {
                                String result = "";
                                if (body != null) {
                                    result = body;
                                    // An error page or any other text that is not JSON makes the
                                    // parse throw, and the catch below turns the cache off.
                                    Version temp = JSON.parseObject(result.toString(), Version.class);

                                    String last_version = "";
                                    boolean isDebug = (boolean) CheckDebugOrRelease.getBuildConfigValue(CommonWebViewActivity.this, "DEBUG");
                                    //模块分了debug和release
                                    if (temp != null) {
                                        version = temp;
                                        // In a debug build the debug block's version is used
                                        // first, with the release block as the fallback when it is
                                        // missing or empty.
                                        if (isDebug && temp.getDebug_Version() != null && !TextUtils.isEmpty(temp.getDebug_Version().getLast_Version())) {  //如果是debug模式 优先使用debug版本号
                                            last_version = temp.getDebug_Version().getLast_Version();
                                        } else if (temp.getRelease_Version() != null && !TextUtils.isEmpty(temp.getRelease_Version().getLast_Version())) {
                                            last_version = temp.getRelease_Version().getLast_Version();
                                        }
                                    }

                                    // The local value is the one onPageFinished saved on an
                                    // earlier launch under the key for the current build type.
                                    String local_version = "";      //本地
                                    if (isDebug) {
                                        local_version = getLocalSp("debug_" + type);
                                    } else {
                                        local_version = getLocalSp("release_" + type);
                                    }

                                    // Both values must exist and match: on a first launch the
                                    // local value is empty, so the page loads without cache and
                                    // onPageFinished saves "1.2"; the next launch sees "1.2"
                                    // against "1.2" and uses the cache, while a server value of
                                    // "1.3" turns it off again until that value is saved.
                                    if (TextUtils.isEmpty(local_version) || TextUtils.isEmpty(last_version)) {   //本地或者服务器没有存储最新的版本号
                                        dealWithCache(false);
                                    } else {    //服务器和本地都有存储过最新版本号

                                        if (TextUtils.equals(local_version, last_version)) {  //版本相同 使用缓存
                                            dealWithCache(true);
                                        } else {    //版本不同 不使用缓存
                                            dealWithCache(false);
                                        }
                                    }
                                } else {
                                    dealWithCache(false);
                                }
                            } catch (Exception e) {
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

    private void saveSp(String key, String value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getSharedPreferences(SpFileName, MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public String getLocalSp(String key) {
        // The empty default for a missing key is treated as no stored version.
        return getSharedPreferences(SpFileName, MODE_PRIVATE).getString(key, "");
    }

    /**
     * Each path out of checkCache ends here once, and this is the only caller of init, so the page
     * loads only after the cache mode is set.
     */
    private void dealWithCache(boolean isUse) {

        WebSettings settings = webView.getSettings();
        if (isUse) {   //使用缓存
            Log.d(TAG, "使用缓存");
            //根据cache-control 获取数据，
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {    //不使用缓存
            Log.d(TAG, "不使用缓存");
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        //解决webView支持Cookie
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();

        init();
    }

    /**
     * Strips the scheme and everything from the first slash on, so "a.b:8080/x" gives "a.b:8080"
     * and the port is kept.
     */
    private String getDomain(String url) {
        String domain = "";
        domain = url.replace("http://", "");
        domain = domain.replace("https://", "");
        if (domain.contains("/")) {
            int index = domain.indexOf('/');
            domain = domain.substring(0, index);
        }

        return domain;
    }

    //返回时结束页面，子类可重写
    public void onBackFinish() {
        finish();
    }

    public void destroyWebview() {
        if (webView != null) {
            Log.d("webview", "destroyWebview");

        }
    }


    //和webView交互
    private void init() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);

            // The page reaches this object under the global name "android_native" and calls it
            // with an action, a data string and a type string.
            webView.addJavascriptInterface(new JsToAndroid(new JsToAndroid.ControllCallBack() {
                @Override
                public void callback(String action, String data, String type) {
                    // Actions not listed below are only logged.
                    switch (action) {
                        case "jumpToLoginActivity":   // 清除token和user_id等信息并跳转到登陆界面
                            cleanDataAndReturnLoginActivity();
                            break;
                        case "jumpToPersonCenterActivity":
                            // 跳转到PersonCenterActivity
                            jumpToPersoncCenterActivity(data, type);
                            break;
                        case "notifyNativeTokenChanged":
                            changeToken(data);
                            break;
                        case "goback":
                            onBackFinish();
                            break;
                        case "setNormalFee":
                            // 1 marks a standard fee and 2 a whitelist fee; setDiscount uses 3 in
                            // its broadcast.
                            dealWithFee(data, 1);
                            break;
                        case "setWhiteFee":
                            dealWithFee(data, 2);
                            break;
                        case "setDiscount":
                            setDiscount(data);
                            break;
                        case "rawFunc":
                            onRevJsCmd(data, type);
                            break;
                        case "jumpToNativeInstall":
                            LogHelper.d("data "+data);
                            jumpToNativeInstall(data);
                            break;
                        case "noAuthentication":
                            reLogin();
                            break;
                        default:
                            LogHelper.d("methodName " + action);
                            break;
                    }
                }

            }), "android_native");

            subClassInit();
        }
    }

    /**
     * The JSON decides whether to finish: text that is not valid JSON leaves isNativeFinish true,
     * so the screen returns RESULT_OK, while valid JSON without the key gives optBoolean false,
     * e.g. {"a":1}, and a broadcast is sent instead.
     */
    private void  dealWithFee( String jsonData, int type) {
        if (type == 1) {    //标准费率设置
            Log.d("www", jsonData);
        } else if (type == 2) { //白名单费率设置
            Log.d("www", jsonData);
        }
        Intent retData=new Intent();
        retData.putExtra("businessType", type);
        retData.putExtra("jsonData",jsonData);

        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isNativeFinish= true;
        if (json != null) {
            isNativeFinish = json.optBoolean("isNativeFinish");
        }
        if (isNativeFinish) {
            setResult(RESULT_OK, retData);
            finish();
        } else {
            // The screen stays open and a listener for "FeeUpdateAction" gets the type and the raw
            // JSON.
            Intent intent = new Intent("FeeUpdateAction");
            intent.putExtra("type", type);
            intent.putExtra("jsonData", jsonData);
            sendBroadcast(intent);
            LogHelper.d("dealWithFee --发送了消息"+type);
        }
    }

    /**
     * Same finish-or-broadcast rule as dealWithFee, but the result intent has no businessType and
     * the broadcast uses type 3.
     */
    private void setDiscount(String jsonData) {
        LogHelper.d("setDiscount "+jsonData);
        Intent retData=new Intent();
        retData.putExtra("jsonData",jsonData);
        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        boolean isNativeFinish= true;
        if (json != null) {
            isNativeFinish = json.optBoolean("isNativeFinish");
        }
        if (isNativeFinish) {
            setResult(RESULT_OK, retData);
            finish();
        } else {
            Intent intent = new Intent("FeeUpdateAction");
            intent.putExtra("type", 3);
            intent.putExtra("jsonData", jsonData);
            sendBroadcast(intent);
            LogHelper.d("setDiscount --发送了消息");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_CAMERA_RESULT_CODE) {
            // Nothing to deliver when no chooser is waiting.
            if (uploadMessage == null && uploadMessageAboveL == null) {
                return;
            }

            // On cancel null is delivered so the WebView can open a chooser again.
            if (resultCode != RESULT_OK) {    //取消了选择
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }

                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                return;
            }

            if (requestCode == FILE_CAMERA_RESULT_CODE) {
                // Gallery picks return a data Uri; camera apps told to write to EXTRA_OUTPUT often
                // return none, so the file at cameraFielPath is used when it exists.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result == null && hasFile(cameraFielPath)) {
                    File cameraFile = new File(cameraFielPath);
                    result = Uri.fromFile(cameraFile);
                }

                // The array callback gets a one-element array, which holds null when no Uri was
                // found.
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{result});
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
            }
        }
    }

    /**
     * Handler for the "rawFunc" action; the base version only logs, so subclasses override it to
     * act on raw commands.
     */
    public void onRevJsCmd(String jsonData, String type) {
        Log.d(TAG, "onRevJsCmd " + jsonData);

    }

    /**
     * Returns false for a null or empty path.
     */
    private boolean hasFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }

        return false;
    }

    /**
     * Builds a chooser with a gallery GET_CONTENT intent plus one camera intent per installed
     * capture activity, each pinned to its component and told to write to
     * Pictures/MyApp/IMG_<millis>.jpg; cameraFielPath is replaced on every call.
     */
    private void take() {
        File imageStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();
        }

        File file = new File(imageStorageDir + File.separator + "IMG_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
        cameraFielPath = file.getAbsolutePath();
        Uri fileUri = Uri.fromFile(file);
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntents.add(intent);
        }
        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "选择模式");
        chooserIntent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILE_CAMERA_RESULT_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first; with no history left, the default handling
        // takes over instead of onBackFinish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  //按下返回键时调用WebView的goBack方法
            hideProgressDialog();
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from init right after loadUrl and the bridge are set up, and only when url is
     * non-empty.
     */
    abstract protected void subClassInit();

    /**
     * Clears both the in-memory and the saved user data before opening the login screen and
     * closing this one.
     */
    private void cleanDataAndReturnLoginActivity() {
        MemoryUserInfo.cleanAllMemoryData();
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        userInfoData.cleanSpData();

        Intent intent = new Intent(CommonWebViewActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    private void jumpToPersoncCenterActivity(String shopHost, String role) {
        // A role that is not a number throws before startActivity, so nothing opens; an empty
        // shopHost opens the screen without extras.
        try {   //防止数据异常 闪退
            Intent i = new Intent(CommonWebViewActivity.this, PersonCenterActivity.class);
            if (!TextUtils.isEmpty(shopHost)) {
                i.putExtra("PersonCenterActivity.MERCHANT_ID", shopHost);
                i.putExtra("PersonCenterActivity.TOP_USER_TYPE", Integer.parseInt(role));
            }

            startActivity(i);
        } catch (Exception e) {

        }
    }

    /**
     * An empty token leaves the current one unchanged.
     */
    private void changeToken(String token) {
        if (!TextUtils.isEmpty(token)) {
            MemoryUserInfo.token = token;
        }
    }


    private void lineInstallChargeDevice(String deviceType, LineInstallParam lineParam) {
        LogHelper.d("installChargeDevice " + deviceType);
        // AutoScanDeviceActivity picks its flow by the stored device type
        new UserInfoData(getApplicationContext()).setInstallDeviceType(deviceType);
        Intent intent = new Intent(this, AutoScanDeviceActivity.class);
        Bundle bundle = new Bundle();
        // A null lineParam leaves the bundle empty, but it is still attached to the intent.
        if (lineParam != null) {
            bundle.putParcelable("lineParam", lineParam);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Text that is not valid JSON leaves json null, which is still passed to LineInstallParam; the
     * device type is always "PL2112".
     */
    void jumpToNativeInstall( String jsonData) {
        JSONObject json = null;
        try {
            json = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LineInstallParam params = new LineInstallParam(json);
        lineInstallChargeDevice("PL2112",params);
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        String passwordData = userInfoData.getUserInfoPasswordData();
        String phoneData = userInfoData.getUserInfoPhoneData();
        if (!TextUtils.isEmpty(passwordData)&&!TextUtils.isEmpty(phoneData)) {
            backgroundLogin(phoneData, passwordData);
        }
    }

    public void backgroundLogin(final String userAccount, final String loginPassword) {
        if (!TextUtils.isEmpty(userAccount) && !TextUtils.isEmpty(loginPassword)) {
            // The URL built by HttpUtil is fetched with a plain GET and no parameters.
            String url = HttpUtil.getAuthUrl(userAccount, loginPassword, 2);
            NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    try {
                        // Bytes are decoded with the platform default charset.
                        String result = new String(response);
                        JSONObject json = new JSONObject(result);
                        String resultCode = json.getString("resultCode");
                        // getString throws when a key is missing, so a response without
                        // resultMessage, or later without user, ends in the catch and no field is
                        // updated.
                        json.getString("resultMessage");
                        if (resultCode != null && resultCode.equals("SUCCESS") && json.getJSONObject("user") != null) {
                            // Each field is copied only when non-empty, so values from earlier
                            // logins are kept otherwise.
                            if (!TextUtils.isEmpty(json.getJSONObject("user").optString("userId"))) {
                                MemoryUserInfo.userid = json.getJSONObject("user").getString("userId");
                            }
                            if (!TextUtils.isEmpty(json.getJSONObject("user").optString("token"))) {
                                MemoryUserInfo.token = json.getJSONObject("user").getString("token");
                            }
                            if (!TextUtils.isEmpty(json.getJSONObject("user").optString("userName"))) {
                                MemoryUserInfo.user_name = json.getJSONObject("user").getString("userName");
                            }
                            if (!TextUtils.isEmpty(json.getJSONObject("user").optString("realName"))) {
                                MemoryUserInfo.user_name_alise = json.getJSONObject("user").getString("realName");
                            }
                            if (!TextUtils.isEmpty(json.getJSONObject("user").optString("portraitUrl"))) {
                                MemoryUserInfo.user_photo_url = json.getJSONObject("user").getString("portraitUrl");
                            }
                            // WebView calls must run on the UI thread, so the new token is sent
                            // from there to the page's "refreshToken" handler.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AndroidToJs.sendToJs(webView, "refreshToken", null, MemoryUserInfo.token, new AndroidToJs.JsCallBack() {
                                        @Override
                                        public void callBack(String data) {

                                        }
                                    });
                                }
                            });
                         }
                    } catch (JSONException e) {
                        LogHelper.d("backgroundLogin parse error " + e.getMessage());
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A failed request is only logged; the stored credentials and the token are
                    // left as they were.
                    LogHelper.d("backgroundLogin failed " + statusCode);
                }
            });
        }
    }
}
