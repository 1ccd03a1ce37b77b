/*
 * Changes the user's phone number through SMS verification and then logs in again in the
 * background. The countdown button asks for a code for the new number, but first rejects a number
 * equal to the stored one or one that fails validation. Confirm then posts the number and the code
 * to the change endpoint. On SUCCESS the flow runs through autoLoginWithPhoneAndPassword,
 * backgroundLogin and saveCurrentUserInfo: it authenticates with the stored password and the new
 * phone, saves the returned password with the new phone, copies userId and token into
 * MemoryUserInfo, and closes the screen. Network replies arrive in NetWorkManager callbacks, which
 * dismiss the progress dialog before reading the body.
 */
package com.evtator.smartpark_as;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evtator.smartpark_as.base.CountdownButton;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.utils.UtilHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity {

    //输入手机
    private EditText inputPhoneEditText;
    //输入验证码
    private EditText ed_verify_code;
    //倒计时设置
    private CountdownButton get_vertify_num_text;
    //确认修改
    private Button confirmBtn;

    private ImageView title_back_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_phone_activity);
        title_back_img = this.findViewById(R.id.title_back_img);
        title_back_img.setOnClickListener(new View.OnClickListener() {
            //响应触屏
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        inputPhoneEditText = findViewById(R.id.inputPhoneEditText);
        ed_verify_code = findViewById(R.id.ed_verify_code);
        // The idle label of this CountdownButton is set below, and its countdown begins through
        // start() only after the server confirms the SMS was sent.
        get_vertify_num_text = findViewById(R.id.get_vertify_num_text);
        get_vertify_num_text.setBeforeText("获取验证码");
        get_vertify_num_text.setAfterText("秒");
        confirmBtn = findViewById(R.id.confirmBtn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestChangePhone();
            }
        });
        get_vertify_num_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the trimmed number back into the field so the comparison, the validation
                // and the request below all use the same trimmed text.
                inputPhoneEditText.setText(inputPhoneEditText.getText().toString().trim());
                UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                // An unchanged number is rejected here, before any request is made.
                if (TextUtils.equals(userInfoData.getUserInfoPhoneData(), inputPhoneEditText.getText().toString())) {
                    Toast.makeText(getApplicationContext(), "检测到手机号码未变更！", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only a number that UtilHelper.checkPhoneValid accepts is sent; focus then moves
                // to the code field, ready for the incoming code.
                if (UtilHelper.checkPhoneValid(inputPhoneEditText.getText().toString(), getApplicationContext())) {
                    ed_verify_code.requestFocus();
                    getVertifyNum(inputPhoneEditText.getText().toString());
                }
            }
        });
    }

    private void showTextToast(String msg) {
        ToastUtil.ShowMsg(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * This overload passes this activity for the progress dialog and passes the screen's countdown
     * button.
     */
    public void getVertifyNum(String phones) {
        getVertifyNum(getApplicationContext(), ChangePhoneActivity.this, phones, get_vertify_num_text);
    }

    //获取验证码
    public void getVertifyNum(Context context, final BaseActivity activity, String phones, final CountdownButton get_vertify_num_text) {
        // activity may be null, and then no progress dialog is shown or hidden; context is used
        // only for the failure message resource. When no SMS URL can be built, the method returns
        // early and leaves the button enabled.
        String sms_url = HttpUtil.makeSmsUrl(phones);
        if (TextUtils.isEmpty(sms_url)) {
            return;
        }
        // The button is disabled before the request so repeated taps cannot send several codes.
        // Every failure path below enables it again, and the success path hands it to start().
        get_vertify_num_text.setEnabled(false);
        Log.d("smsdebug", "url:" + sms_url);
        if (activity != null) {
            activity.showProgressDialog();
        }
        NetWorkManager.get(sms_url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                BaseActivity baseActivity = activity;
                if (baseActivity != null) {
                    baseActivity.hideProgressDialog();
                }
                try {
                    String responseStr = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    // A missing resultCode or resultMessage key throws JSONException and is
                    // treated as a send failure.
                    String resultCode = jsonObject.getString("resultCode");
                    String remsg = jsonObject.getString("resultMessage");
                    if (resultCode != null && resultCode.equals("SUCCESS")) {
                        showTextToast("验证码已发送！");
                        get_vertify_num_text.start();
                    } else if (remsg != null) {
                        get_vertify_num_text.setEnabled(true);
                        showTextToast(remsg);
                    } else {
                        get_vertify_num_text.setEnabled(true);
                        showTextToast("验证码发送失败!");
                    }
                } catch (JSONException e) {
                    Log.i("getVertifyNum", "##### getVertifyNum JSONException = " + e.getLocalizedMessage());
                    get_vertify_num_text.setEnabled(true);
                    showTextToast("验证码发送失败!");
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.i("getVertifyNum", "##### getVertifyNum onFailure !");
                BaseActivity baseActivity = activity;
                if (baseActivity != null) {
                    baseActivity.hideProgressDialog();
                }
                get_vertify_num_text.setEnabled(true);
                // The toast appends the HTTP status code to the resource string, so a 500 reply
                // shows the message followed by ":500".
                showTextToast(context.getResources().getString(R.string.fail_get_code) + ":" + statusCode);
            }
        });

    }

    /**
     * Validates locally in this order: empty number, number format via UtilHelper.isPhone, then
     * empty code. The first failure shows a toast and returns without sending a request.
     */
    private void requestChangePhone() {
        final String phone = inputPhoneEditText.getText().toString().trim();
        final String verify_code = ed_verify_code.getText().toString().trim();

        if (phone.isEmpty()) {
            showTextToast("手机号为空！");
            return;
        }

        if (!UtilHelper.isPhone(phone)) {
            showTextToast("手机号格式错误！");
            return;
        }

        if (verify_code.isEmpty()) {
            showTextToast("验证码为空！");
            return;
        }

        String url = HttpUtil.getChangeUserPhoneUrl();

        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("phoneNumber", phone);
        params.put("verificationCode", verify_code);
        NetWorkManager.post(url, params, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String responseStr = new String(responseBody);
                    JSONObject jsonObj = new JSONObject(responseStr);
                    String resultCode = jsonObj.getString("resultCode");
                    // The new phone is not saved here; it is saved only after the background login
                    // succeeds and returns a password.
                    if (TextUtils.equals(resultCode, "SUCCESS")) {
                        showTextToast("修改手机号成功！ 重新自动登录");
                        //保存新的手机号码
                        autoLoginWithPhoneAndPassword(phone);
                    } else {
                        // resultMessage is read only on this path. An empty message shows nothing,
                        // and a missing key falls into the catch.
                        String reSultYqm = jsonObj.getString("resultMessage");
                        if (!TextUtils.isEmpty(reSultYqm)) {
                            showTextToast(reSultYqm);
                        }

                    }
                } catch (Exception e) {
                    showTextToast("修改手机号失败！");
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A transport failure only dismisses the dialog and shows no message.
                hideProgressDialog();
            }
        });
    }

    //修改手机号成功后更新本地数据并进行后台登录
    private void autoLoginWithPhoneAndPassword(String newPhone) {
        // The stored password is still the one saved before the change. Without it, no re-login
        // happens and the screen stays open.
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        if (!TextUtils.isEmpty(newPhone) && !TextUtils.isEmpty(userInfoData.getUserInfoPasswordData())) {
            backgroundLogin(newPhone, userInfoData.getUserInfoPasswordData());
        }
    }


    //以下为手机号码变更后的自动登录 start
    public void backgroundLogin(final String phone, final String password) {
        // An empty phone or password returns before any dialog or request.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            return;
        }

        String url = HttpUtil.getAuthUrl(phone, password, 2);

        showProgressDialog();
        NetWorkManager.get(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                hideProgressDialog();
                try {
                    String responseStr = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(responseStr);
                    String resultCode = jsonObject.getString("resultCode");
                    String remsg = jsonObject.getString("resultMessage");
                    if (resultCode != null && resultCode.equals("SUCCESS")) {
                        // getJSONObject throws when "user" is absent, so a SUCCESS reply without a
                        // user object ends in the catch and the screen stays open.
                        if (jsonObject.getJSONObject("user") != null) {
                            if (!TextUtils.isEmpty(jsonObject.getJSONObject("user").optString("password"))) {
                                // The saved password is the one the server returned, paired with
                                // the new phone, so later logins use the updated pair.
                                saveCurrentUserInfo(phone, jsonObject.getJSONObject("user").optString("password"));
                            }
                            if (!TextUtils.isEmpty(jsonObject.getJSONObject("user").optString("userId"))) {
                                // userId and token go into the shared MemoryUserInfo only when
                                // non-empty; otherwise the previous values stay.
                                MemoryUserInfo.userid = jsonObject.getJSONObject("user").optString("userId");
                            }
                            if (!TextUtils.isEmpty(jsonObject.getJSONObject("user").optString("token"))) {
                                MemoryUserInfo.token = jsonObject.getJSONObject("user").optString("token");
                            }
                        }
                        // The screen closes only after a SUCCESS login; any other result code
                        // keeps it open and shows the server message in a long toast.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), remsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                hideProgressDialog();
                Toast.makeText(getApplicationContext(), "登录失败!", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void saveCurrentUserInfo(String userName, String password) {
        // Saving is skipped unless both values are non-empty, so a partial pair never overwrites
        // the stored credentials.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            return;
        }
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        userInfoData.setUserInfoPhoneData(userName);
        userInfoData.setUserInfoPasswordData(password);
    }
    //login end

}
