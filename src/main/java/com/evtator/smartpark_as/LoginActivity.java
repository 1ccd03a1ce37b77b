/*
 * Runs the login screen. On start it restores the chosen server host. On API 23 and up, once the
 * privacy dialog is accepted, it tries a silent login with the phone and password stored in
 * UserInfoData, checks for updates and reads any push message from the launch intent. A user can
 * instead log in by phone and SMS code: getVertifyNum requests the code and
 * requestLoginWithNameAndVerifyCode verifies it. Both login paths copy the returned user fields
 * into the static MemoryUserInfo and end in onVerifyRes, whose success branch, loginIn, records
 * the login mode and opens MainActivity.
 */
package com.evtator.smartpark_as;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mob.MobSDK;
import com.mob.pushsdk.MobPushUtils;
import com.evtator.smartpark_as.base.CountdownButton;
import com.evtator.smartpark_as.base.PrivacyPolicyDialog;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.installDevice.commomPage.SettingItem;
import com.evtator.smartpark_as.massage.MobPushMsgInfo;
import com.evtator.smartpark_as.massage.NotificationHelper;
import com.evtator.smartpark_as.update.UpdateManager;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogFileBeanSmartcharge;
import com.evtator.smartpark_as.utils.LogFileUpload;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.utils.UtilHelper;
import com.evtator.smartpark_as.utils.Utils;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    /**
     * Request code matched in onRequestPermissionsResult; a result under this code whose first
     * entry is granted continues startup through onExternalStoragePermissioned.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    Button confirmBtn;
    CountdownButton get_vertify_num_text;
    EditText adminUserEditText;
    EditText adminPwdEditText;
    EditText verifyEditText;
    EditText inputPhoneEditText;
    TextView welcomeText;
    TextView switch_platformTextView;
    ConstraintLayout verfiyCodeContainer;

    private ConstraintLayout content;
    private LinearLayout root;

    /**
     * Chooses the login mode that loginIn saves: true stores type 0, false stores type 1 and also
     * stores mPhone as the account.
     */
    private boolean isNormalUser = true;
    String loadAdminUser;
    String loadAdminPwd;
    String loadPhone;
    /**
     * Push payload taken from the launch intent by initPush and handed to MainActivity as the
     * mobPush_msgInfo extra when login succeeds; it stays null when the intent carried none.
     */
    private MobPushMsgInfo mobPushMsgInfo;
    private String mPhone = null;
    private String Tag = "LoginActivity";

    /**
     * Shared by the phone, code, user and password fields; its handler does nothing when focus
     * changes.
     */
    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        }
    };

    /**
     * Handles the confirm button and the environment switch; any other view id matches neither
     * case.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirmBtn:
                    requestLoginWithNameAndVerifyCode(getApplicationContext());
                    break;

                // Cycles the stored host type 0 → 1 → 2 → 0, and any other stored value goes back
                // to 0. The new value is written both to HttpUtil.hostType for the running process
                // and to UserInfoData, so initServerHost restores it on the next launch. Example:
                // stored 1 becomes 2, and the toast shows the development label plus the host.
                case R.id.switch_platform:
                    UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                    int serverHostType = userInfoData.getServerHostType();
                    if (serverHostType == 0) {
                        HttpUtil.hostType = 1;
                        userInfoData.setServerHostType(HttpUtil.hostType);
                    } else if (serverHostType == 1) {
                        HttpUtil.hostType = 2;
                        userInfoData.setServerHostType(HttpUtil.hostType);
                    } else {
                        HttpUtil.hostType = 0;
                        userInfoData.setServerHostType(HttpUtil.hostType);
                    }
                    // The host string is read after hostType changes, so the toast shows the newly
                    // selected server.
                    String host = HttpUtil.getServerHost();
                    String tip = "";
                    if (HttpUtil.hostType == 0) {
                        tip = "正式环境:";
                    } else if (HttpUtil.hostType == 1) {
                        tip = "测试环境:";
                    } else if (HttpUtil.hostType == 2) {
                        tip = "开发环境:";
                    }
                    Toast.makeText(LoginActivity.this, "切换到：" + tip + host, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Restores the saved host before any login URL is built below, so silent login talks to
        // the environment chosen last time.
        initServerHost();

        // From API 23 the privacy check, update check and push setup run around silent login; on
        // older versions only autoLogin runs, without the privacy dialog, update check or push
        // init.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        } else {
            autoLogin();
        }

        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        String phone = userInfoData.getUserInfoPhoneData();
        if (!TextUtils.isEmpty(phone)) {
            MyLog.d("log", "\n------------------------------ begin start android " + phone + " 示例应用--------------------------------------\n");
        } else {
            MyLog.d("log", "\n------------------------------ begin start android 示例应用--------------------------------------\n");
        }

        // With a stored phone, fetches the log upload settings for smartCharge and uploads files
        // according to the returned day span and file count; the callback reuses the userInfoData
        // created above.
        if (!TextUtils.isEmpty(phone)) {
            LogFileUpload.getUploadJsonInfo("smartCharge", phone, new LogFileUpload.LogFileBeanSmartchargeCallBack() {
                @Override
                public void onGetData(LogFileBeanSmartcharge logFileBeanSmartcharge) {
                    LogHelper.d("LogFileBeanSmartcharge " + logFileBeanSmartcharge.getDiffDay() + " " + logFileBeanSmartcharge.getFileCount());
                    LogFileUpload.uploadFiles(logFileBeanSmartcharge, userInfoData);
                }
            });
        }
    }


    //--------------------------- 初始化View ----------------------------------------
    void initView() {
        confirmBtn = (Button) findViewById(R.id.confirmBtn);
        adminUserEditText = (EditText) findViewById(R.id.adminUserEditText);
        adminPwdEditText = (EditText) findViewById(R.id.adminPwdEditText);

        verifyEditText = (EditText) findViewById(R.id.verifyEditText);
        get_vertify_num_text = (CountdownButton) findViewById(R.id.get_vertify_num_text);
        verfiyCodeContainer = (ConstraintLayout) findViewById(R.id.verifyCodeContainer);

        inputPhoneEditText = (EditText) findViewById(R.id.inputPhoneEditText);
        confirmBtn.setOnClickListener(onClickListener);
        switch_platformTextView = (TextView) findViewById(R.id.switch_platform);
        switch_platformTextView.setOnClickListener(onClickListener);
        get_vertify_num_text.setBeforeText("获取验证码");
        get_vertify_num_text.setAfterText("秒");
        // Caps the SMS code at 6 characters and the phone number at 11; no SettingItem is involved
        // here.
        setEditTextMaxInput(6, verifyEditText, null);
        setEditTextMaxInput(11, inputPhoneEditText, null);
        get_vertify_num_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the trimmed number back into the field, so the validation and the request
                // both see the same text without surrounding spaces.
                inputPhoneEditText.setText(inputPhoneEditText.getText().toString().trim());
                boolean result = UtilHelper.checkPhoneValid(inputPhoneEditText.getText().toString(), getApplicationContext());
                if (result) {
                    // Only a number that passes checkPhoneValid moves focus to the code field and
                    // triggers the SMS request.
                    verifyEditText.requestFocus();
                    getVertifyNum(inputPhoneEditText.getText().toString());
                }
            }
        });
        inputPhoneEditText.setOnFocusChangeListener(onFocusChangeListener);
        verifyEditText.setOnFocusChangeListener(onFocusChangeListener);
        adminUserEditText.setOnFocusChangeListener(onFocusChangeListener);
        adminPwdEditText.setOnFocusChangeListener(onFocusChangeListener);
        welcomeText = (TextView) findViewById(R.id.welcomeText);
        // Long-pressing the welcome text reveals the environment switch handled in
        // onClickListener; returning true consumes the press.
        welcomeText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                switch_platformTextView.setVisibility(View.VISIBLE);
                return true;
            }
        });

        root = findViewById(R.id.root);
        content = findViewById(R.id.content);
        Utils.keepLoginBtnNotOver(root, confirmBtn);
    }


    /**
     * Sends the user to the home screen in a new task instead of finishing this activity; the
     * privacy dialog's disagree button also calls this.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    /**
     * 对edittext进行最大输入限制赋值
     */
    public void setEditTextMaxInput(final int length, final EditText edt, final SettingItem settingItem) {
        // The watcher keeps the text reference from beforeTextChanged and, after each change,
        // trims input that has grown past length.
        edt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;
            private boolean isEdit = true;

            //在文本框输入之前调用，执行完毕之后，文本框的显示内容既没有改变也不会刷新。
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            //超过最大长度时删除多余输入并提示
            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = edt.getSelectionStart();
                selectionEnd = edt.getSelectionEnd();
                // When the text is longer than the limit, this hides the keyboard, warns, and
                // deletes from one character before the cursor to the selection end, removing the
                // character just typed. Example with length 6: a seventh digit typed at the end
                // leaves the cursor at 7, and delete(6, 7) cuts it.
                if (temp.length() > length) {
                    hideKeyBoard();
                    ToastUtil.ShowMsg(getApplicationContext(), "超过最大输入限制！", Toast.LENGTH_SHORT);
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    edt.setText(s);
                    edt.setSelection(tempSelection);
                }
            }
        });
    }
    public void hideKeyBoard() {
        try {
            // Looks up the focused view in the window; the keyboard is hidden only when the view
            // found again by its id is an EditText, and any exception is only printed.
            View currentFocus = getWindow().getDecorView().findFocus();
            if (currentFocus != null) {
                currentFocus = findViewById(currentFocus.getId());
                if (currentFocus instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                            0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //-------------------------权限-------------------------
    private void checkPermission() {
        onExternalStoragePermissioned();
    }

    /**
     * 存储权限被允许
     */
    void onExternalStoragePermissioned() {
        // Stops here while the privacy policy is not yet accepted; agreeing in the dialog stores
        // the flag and calls this method again, which then passes this check.
        if (!checkAndShowPrivacy()) {
            Log.d(Tag, "checkAndShowPrivacy show!");
            return;
        }
        autoLogin();
        // The update check runs only while UpdateManager.mUpdateFlag is false.
        if (!UpdateManager.mUpdateFlag) {
            UpdateManager mUpdateManager = new UpdateManager(this);
            mUpdateManager.checkUpdate();
        }
        // Reports the accepted privacy policy to MobSDK before push init; this line is reached
        // only after the agreement is stored.
        MobSDK.submitPolicyGrantResult(true, null);

        initPush();
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        // Silent login needs both a stored password and a stored phone, which saveCurrentUserInfo
        // writes together after an SMS login; without them the Mob push helper is deinitialized
        // and the user stays on this screen.
        if (!TextUtils.isEmpty(userInfoData.getUserInfoPasswordData()) && !TextUtils.isEmpty(userInfoData.getUserInfoPhoneData())) {
            backgroundLogin(userInfoData.getUserInfoPhoneData(), userInfoData.getUserInfoPasswordData());
        } else {
            NotificationHelper.helper.deinitMob();
        }
    }

    /**
     * 检查并显示隐私政策
     *
     * @return 已同意隐私政策时返回true，显示隐私政策对话框时返回false
     */
    boolean checkAndShowPrivacy() {
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());

        if (userInfoData.getAgreePrivacy()) {
            return true;
        } else {
            (new PrivacyPolicyDialog(this, new PrivacyPolicyDialog.OnBtnClickListener() {
                @Override
                public void onAgree() {
                    userInfoData.setAgreePrivacy(true);
                    onExternalStoragePermissioned();
                }

                @Override
                public void onDisagree() {
                    onBackPressed();
                }
            })).show();

            return false;
        }
    }

    /**
     * 获取验证码
     *
     * @param mPhone
     */

    public void getVertifyNum(String mPhone) {
        // Uses this activity for the progress dialog and the screen's own countdown button.
        getVertifyNum(getApplicationContext(), this, mPhone, get_vertify_num_text);
    }


    public void getVertifyNum(final Context context, final BaseActivity activity, String mPhone, final CountdownButton countdownButton) {
        final String url = HttpUtil.makeSmsUrl(mPhone);
        // An empty URL from makeSmsUrl aborts before the button is disabled or any dialog is
        // shown.
        if (TextUtils.isEmpty(url))
            return;
        // The button stays disabled while the request is in flight; each failure path re-enables
        // it, while success starts the countdown instead.
        countdownButton.setEnabled(false);
        Log.d("netdebug", "url:" + url);
        if (activity != null) {
            activity.showProgressDialog();
        }
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (activity != null) {
                    activity.hideProgressDialog();
                }
                try {
                    String response = new String(responseBody);
                    JSONObject json = new JSONObject(response);
                    // A reply counts as sent only when resultCode is SUCCESS; a missing resultCode
                    // or resultMessage key throws JSONException, which re-enables the button
                    // without a toast.
                    String resultCode = json.getString("resultCode");
                    String resultMessage = json.getString("resultMessage");
                    if (resultCode != null && resultCode.equals("SUCCESS")) {
                        Toast.makeText(context, "验证码已发送!", Toast.LENGTH_LONG).show();
                        countdownButton.start();
                    } else {
                        countdownButton.setEnabled(true);
                        if (resultMessage != null) {
                            Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(context, "验证码发送失败!", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.i("getVertifyNum", "##### getVertifyNum JSONException = " + e.getLocalizedMessage());
                    countdownButton.setEnabled(true);
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("getVertifyNum", "##### getVertifyNum onFailure !");
                if (activity != null) {
                    activity.hideProgressDialog();
                }
                countdownButton.setEnabled(true);
                // The toast appends the HTTP status code to the fail_get_code text, so a status of
                // 500 ends the message with ":500".
                Toast.makeText(context, context.getResources().getString(R.string.fail_get_code) + ":" + statusCode, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Shared end of both login paths: success opens the main screen through loginIn, while failure
     * only logs and leaves the user on this screen.
     */
    private void onVerifyRes(boolean success) {
        if (success) {
            loginIn();
        } else {
            Log.d(Tag, "验证码失败！");
        }
    }

    /**
     * 根据验证码请求登陆
     *
     * @param context
     */
    private void requestLoginWithNameAndVerifyCode(final Context context) {
        final String userPhone = inputPhoneEditText.getText().toString().trim();
        final String verifyCode = verifyEditText.getText().toString().trim();
        // Rejects the request before any network call when UtilHelper.isPhone fails or the code is
        // empty.
        if (!UtilHelper.isPhone(userPhone)) {
            Toast.makeText(getApplicationContext(), "电话号码格式错误！", Toast.LENGTH_LONG).show();
            return;
        }
        if (verifyCode.isEmpty()) {
            Toast.makeText(context, "验证码为空！", Toast.LENGTH_LONG).show();
            return;
        }
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        // Blocks numbers listed in the semicolon-separated getUnUseInfo string. Example: a stored
        // "a;b" splits to [a, b], and entering b shows the deregistered-account toast and returns.
        if (!TextUtils.isEmpty(userInfoData.getUnUseInfo()) && userInfoData.getUnUseInfo().split(";") != null && userInfoData.getUnUseInfo().split(";").length > 0) {
            String users[] = userInfoData.getUnUseInfo().split(";");
            for (int i = 0; i < users.length; i++) {
                if (TextUtils.equals(users[i], userPhone)) {
                    Toast.makeText(context, "该账号已被注销！", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        }

        String url = HttpUtil.makeVerifyPhoneAndCodeUrl(userPhone, verifyCode, 1);
        Log.d("netdebug", "verify login request");
        // The progress dialog is hidden first in both callbacks, before the reply is parsed.
        showProgressDialog();
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String response = new String(responseBody);
                    JSONObject json = new JSONObject(response);
                    String resultCode = json.getString("resultCode");
                    String resultMessage = json.getString("resultMessage");
                    String msg = "";
                    // The optional msg field, when non-empty, is shown instead of resultMessage on
                    // failure.
                    if (json.has("msg")) {
                        msg = json.getString("msg");
                    }
                    if (resultCode != null && resultCode.equals("SUCCESS")) {
                        Toast.makeText(context, "验证成功!", Toast.LENGTH_LONG).show();
                        // Credentials are saved only when the reply carries a non-empty password,
                        // which is what autoLogin needs on the next launch. Each MemoryUserInfo
                        // field is overwritten only by a non-empty value, so an empty one leaves
                        // the earlier value in place. A missing key throws and ends in
                        // onVerifyRes(false).
                        if (json.getJSONObject("user") != null) {
                            MyLog.d("url", "login ok ");
                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("password"))) {
                                saveCurrentUserInfo(userPhone, json.getJSONObject("user").getString("password"));
                            }
                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("userId"))) {
                                MemoryUserInfo.userid = json.getJSONObject("user").getString("userId");
                            }

                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("token"))) {
                                MemoryUserInfo.token = json.getJSONObject("user").getString("token");
                            }

                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("userName"))) {
                                MemoryUserInfo.user_name = json.getJSONObject("user").getString("userName");
                            }

                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("realName"))) {
                                MemoryUserInfo.user_name_alise = json.getJSONObject("user").getString("realName");
                            }

                            if (!TextUtils.isEmpty(json.getJSONObject("user").getString("portraitUrl"))) {
                                MemoryUserInfo.user_photo_url = json.getJSONObject("user").getString("portraitUrl");
                            }
                        }
                        onVerifyRes(true);
                    } else {
                        if (resultMessage != null) {
                            if (!TextUtils.isEmpty(msg)) {
                                MyLog.d("url", "login fail " + msg);
                                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, resultMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "登录失败,请重试!", Toast.LENGTH_LONG).show();
                        }
                        onVerifyRes(false);
                    }
                } catch (JSONException e) {
                    Log.i(Tag, "##### getVertifyNum JSONException = " + e.getLocalizedMessage());
                    MyLog.d("url", "getVertifyNum JSONException " + e.getLocalizedMessage());
                    onVerifyRes(false);
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i(Tag, "##### getVertifyNum onFailure !");
                hideProgressDialog();
                Toast.makeText(context, "登录失败，请重试!", Toast.LENGTH_LONG).show();
                onVerifyRes(false);
            }
        });

    }

    /**
     * Persists the login mode and the auto-login flag, then starts MainActivity with any push
     * payload and finishes this screen, so it is removed from the back stack.
     */
    public void loginIn() {
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());

        if (isNormalUser) {
            userInfoData.setLoginType(0);  //保存登录在模式（普通登录）
        } else {
            userInfoData.setLoginType(1);  //保存登录在模式（免密登录）
            if (mPhone != null && !mPhone.isEmpty()) {
                userInfoData.setUserPhone(mPhone); //保存登录账户
            }
        }
        userInfoData.setAutoLogin(true);  //设置具备自动登录功能

        Intent intent = new Intent();
        if (mobPushMsgInfo != null) {
            intent.putExtra("mobPush_msgInfo", mobPushMsgInfo);
        }

        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Silent login with stored credentials; it does nothing when either value is empty, so no
     * dialog or callback occurs. On SUCCESS it fills MemoryUserInfo like the SMS path but saves
     * nothing, since the credentials came from storage; any other resultCode toasts resultMessage.
     */
    public void backgroundLogin(String phone, String password) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            String url = HttpUtil.getAuthUrl(phone, password, 2);
            showProgressDialog();
            NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressDialog();
                    try {
                        String response = new String(responseBody);
                        JSONObject json = new JSONObject(response);
                        String resultCode = json.getString("resultCode");
                        String resultMessage = json.getString("resultMessage");
                        if (resultCode != null && resultCode.equals("SUCCESS")) {
                            if (json.getJSONObject("user") != null) {
                                if (!TextUtils.isEmpty(json.getJSONObject("user").getString("userId"))) {
                                    MemoryUserInfo.userid = json.getJSONObject("user").getString("userId");
                                }

                                if (!TextUtils.isEmpty(json.getJSONObject("user").getString("token"))) {
                                    MemoryUserInfo.token = json.getJSONObject("user").getString("token");
                                }

                                if (!TextUtils.isEmpty(json.getJSONObject("user").getString("userName"))) {
                                    MemoryUserInfo.user_name = json.getJSONObject("user").getString("userName");
                                }

                                if (!TextUtils.isEmpty(json.getJSONObject("user").getString("realName"))) {
                                    MemoryUserInfo.user_name_alise = json.getJSONObject("user").getString("realName");
                                }

                                if (!TextUtils.isEmpty(json.getJSONObject("user").getString("portraitUrl"))) {
                                    MemoryUserInfo.user_photo_url = json.getJSONObject("user").getString("portraitUrl");
                                }
                            }
                            onVerifyRes(true);
                        } else {
                            Toast.makeText(getApplicationContext(), resultMessage, Toast.LENGTH_LONG).show();
                            onVerifyRes(false);
                        }
                    } catch (JSONException e) {
                        Log.i(Tag, "##### getVertifyNum JSONException = " + e.getLocalizedMessage());
                        onVerifyRes(false);
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideProgressDialog();
                    Toast.makeText(LoginActivity.this.getApplicationContext(), "登录失败!请重试", Toast.LENGTH_LONG).show();
                    onVerifyRes(false);
                }
            });
        }
    }

    /**
     * 保存
     *
     * @param phone
     * @param password
     */
    private void saveCurrentUserInfo(String phone, String password) {

        // Writes nothing unless both values are non-empty, keeping phone and password stored as a
        // pair for autoLogin.
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password)) {
            UserInfoData userInfoData = new UserInfoData(getApplicationContext());
            userInfoData.setUserInfoPhoneData(phone);
            userInfoData.setUserInfoPasswordData(password);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                Log.d(Tag, "grantResults " + grantResults);
                UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                // The first grant result decides the outcome. Granted continues startup and
                // records 1; otherwise 2 is recorded and a warning is shown. The continuation runs
                // before the flag is stored.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onExternalStoragePermissioned();
                    userInfoData.setAgreeExternalStoray(1);
                } else {
                    userInfoData.setAgreeExternalStoray(2);
                    Toast.makeText(this, "存储权限被拒绝！", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A back key press here clears every activity the application tracks and ends the
            // process.
            BaseApplication.getInstance().clearAllActivity();
            System.exit(0);
        }

        return super.onKeyDown(keyCode, event);
    }

    private void initPush() {
        // Initializes notification handling, then reads the Mob push data from the intent that
        // launched this activity.
        NotificationHelper.helper.init(this.getApplicationContext());

        JSONArray jsonArray = MobPushUtils.parseMainPluginPushIntent(getIntent());
        if (jsonArray != null) {
            Log.e("run", "initPush----------------jsonArray:" + jsonArray.toString());
            // Only an array with at least three entries is used: the JSON object at index 2
            // becomes mobPushMsgInfo, and a parse failure leaves the field as it was.
            if (jsonArray != null && jsonArray.length() >= 3) {
                try {
                    mobPushMsgInfo = new MobPushMsgInfo(jsonArray.getJSONObject(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Log.d("run", "initPush----------------jsonArray:null");
        }
    }

    private void initServerHost() {
        // Copies the stored host type into HttpUtil and marks it initialized; onCreate calls this
        // before any login request is built.
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        HttpUtil.hostType = userInfoData.getServerHostType();
        HttpUtil.hasInitHost = true;
    }

}
