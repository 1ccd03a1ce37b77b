/*
 * Binds a WeChat wallet to a merchant after the logged-in user's phone passes SMS verification.
 * The WeChat authorization code and the merchant id arrive as intent extras. The phone number
 * comes from stored user info. The SMS button fetches a code and then runs a 120-second countdown,
 * driven by message 0 on the shared handler. Confirm posts the merchant id, WeChat code, typed SMS
 * code and type 1 to the bind endpoint. A SUCCESS reply posts a BindChangeEvent on the default
 * EventBus and closes the screen, and onDestroy removes any pending countdown messages.
 */
package com.evtator.smartpark_as;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;
import com.evtator.smartpark_as.Event.BindChangeEvent;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.beans.BindOrUnBindModel;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class BindWechatWallet extends BaseActivity implements View.OnClickListener {
    private ImageView title_back_img;
    private EditText ed_input_number;
    private TextView tv_getphone_sms;
    private TextView tv_target_phone;
    private TextView tv_confirm;

    /**
     * Both stay null when the intent lacks the matching extra, and confirm then refuses to send
     * the bind request.
     */
    private String wechat_code;
    private String merchant_id;

    /**
     * These are the intent extra keys: a caller puts the WeChat code and the merchant id under
     * them before starting this activity.
     */
    public static final String WECHAT_CODE = "BindWechatWallet.WECHAT_CODE";
    public static final String MERCHANT_ID = "BindWechatWallet.MERCHANT_ID";


    /**
     * Holds the seconds left in the SMS countdown; it is read and changed only inside
     * handleMessage.
     */
    private int countDown = 120;
    /**
     * Each message 0 is one tick: it shows the current value, decrements it and reschedules itself
     * one second later. Starting from 120, the label shows 120 down to 0, and the tick that finds
     * -1 restores the button, so one countdown takes 121 ticks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (countDown < 0) {
                    //重置倒计时
                    countDown = 120;
                    tv_getphone_sms.setOnClickListener(BindWechatWallet.this);
                    tv_getphone_sms.setText("获取验证码");
                    tv_getphone_sms.setTextColor(Color.parseColor("#1EB570"));
                    handler.removeMessages(0);
                } else {
                    //倒计时中
                    tv_getphone_sms.setOnClickListener(null);
                    tv_getphone_sms.setText("获取验证码(" + countDown + ")");
                    tv_getphone_sms.setTextColor(Color.parseColor("#999999"));
                    countDown--;
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_wechat_activity);
        setStatusBarColor("#FFFFFF");
        setStatusBarTextColor(true);
        // Extras are read before the views are set up; initCommon does not use them, but confirm
        // does.
        initInetent();
        initCommon();
    }

    private void initInetent() {
        if (getIntent() != null) {
            if (getIntent().hasExtra(WECHAT_CODE)) {
                wechat_code = getIntent().getStringExtra(WECHAT_CODE);
            }
            if (getIntent().hasExtra(MERCHANT_ID)) {
                merchant_id = getIntent().getStringExtra(MERCHANT_ID);
            }
        }
    }


    private void initCommon() {
        title_back_img = findViewById(R.id.title_back_img);
        tv_getphone_sms = findViewById(R.id.tv_getphone_sms);
        tv_target_phone = findViewById(R.id.tv_target_phone);
        tv_confirm = findViewById(R.id.tv_confirm);
        ed_input_number = findViewById(R.id.ed_input_number);

        title_back_img.setOnClickListener(this);
        tv_getphone_sms.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        //显示手机号
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        // With no stored phone, the hint text is left unchanged.
        if (!TextUtils.isEmpty(userInfoData.getUserInfoPhoneData())) {
            String targetPhone = userInfoData.getUserInfoPhoneData();
            tv_target_phone.setText("短信验证码将发送至" + replacePhone(targetPhone));
        }
    }

    /**
     * Masks the middle four digits of an eleven-digit number, so 13812345678 becomes 138****5678.
     * A string with no eleven consecutive digits comes back unchanged, and null or empty input
     * gives an empty string.
     */
    public String replacePhone(String phone) {
        String reg = "(\\d{3})\\d{4}(\\d{4})";
        return !TextUtils.isEmpty(phone) ? phone.replaceAll(reg, "$1****$2") : "";
    }

    /**
     * Posts on the default EventBus so subscribers can refresh the bind state for this merchant;
     * only a successful bind calls it, always with true.
     */
    private void notifyMainActivityInfoChange(String merchantId, boolean currentBindState) {
        BindChangeEvent bindChangeEvent = new BindChangeEvent();
        bindChangeEvent.setMerchantId(merchantId);
        bindChangeEvent.setCurrentBindState(currentBindState);
        EventBus.getDefault().post(bindChangeEvent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.tv_confirm:
                confirm();
                break;
            case R.id.tv_getphone_sms:
                getSms();
                break;
        }
    }

    /**
     * Does nothing when no phone is stored or the SMS URL comes back empty, so no dialog is shown
     * in those cases.
     */
    private void getSms() {
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        if (!TextUtils.isEmpty(userInfoData.getUserInfoPhoneData())) {
            String targetPhone = userInfoData.getUserInfoPhoneData();
            String sms_url = HttpUtil.makeSmsUrl(targetPhone);
            if (TextUtils.isEmpty(sms_url)) {
                return;
            }
            showProgressDialog();
            NetWorkManager.get(sms_url, null, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressDialog();
                    try {
                        String responseStr = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // getString throws JSONException if either key is missing, which lands in
                        // the catch and shows the failure toast even when resultCode is SUCCESS.
                        String resultCode = jsonObject.getString("resultCode");
                        String remsg = jsonObject.getString("resultMessage");

                        if (resultCode != null && resultCode.equals("SUCCESS")) {
                            showTextToast("验证码已发送！");
                            // Any pending tick is dropped before the first one is scheduled,
                            // because the button stays clickable for that first second and a
                            // second success would otherwise run two countdowns at once.
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, 1000);
                        } else {
                            // A non-empty server message is shown as is; otherwise a generic
                            // failure toast appears.
                            if (remsg != null && !TextUtils.isEmpty(remsg)) {
                                showTextToast(remsg);
                            } else {
                                showTextToast("证码发送失败");
                            }
                        }
                    } catch (JSONException e) {
                        showTextToast("证码发送失败");
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideProgressDialog();
                    showTextToast("证码发送失败");
                }
            });
        }
    }

    /**
     * Checks run in order: the typed SMS code first, then the merchant id and WeChat code, each
     * with its own toast. The request is sent only when all three are non-empty.
     */
    private void confirm() {
        if (!TextUtils.isEmpty(ed_input_number.getEditableText().toString())) {
            if (!TextUtils.isEmpty(merchant_id) && !TextUtils.isEmpty(wechat_code)) {
                String topUp_Url = HttpUtil.bindOrUnBindTopUserWechatWallet();
                showProgressDialog();
                RequestParams params = new RequestParams();
                params.put("merchantId", merchant_id);
                params.put("code", wechat_code);
                params.put("smscode", ed_input_number.getEditableText().toString());
                params.put("type", 1);
                NetWorkManager.post(topUp_Url, params, new NetWorkManager.NetWorkCallBack() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        hideProgressDialog();
                        try {
                            String result = new String(responseBody);
                            // A body that fastjson cannot parse, or that parses to null, throws
                            // inside the try and shows the bind failure toast.
                            BindOrUnBindModel bindModel = JSON.parseObject(result, BindOrUnBindModel.class);
                            if (TextUtils.equals(bindModel.getResultCode(), "SUCCESS")) {
                                showTextToast("绑定成功!");
                                // The event is posted before finish so listeners learn the new
                                // bind state as this screen closes.
                                notifyMainActivityInfoChange(merchant_id, true);
                                finish();
                            } else {
                                showTextToast("绑定失败");
                            }
                        } catch (Exception e) {
                            showTextToast("绑定失败");
                        }
                    }

                    @Override
                    public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideProgressDialog();
                        showTextToast("绑定失败");
                    }
                });


            } else {
                showTextToast("微信授权码或商户id不能为空!");
            }
        } else {
            showTextToast("验证码不能为空!");
        }
    }


    private void showTextToast(String msg) {
        ToastUtil.ShowMsg(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onDestroy() {
        // Drops queued ticks so the handler does not touch this activity's views after it is
        // destroyed.
        handler.removeMessages(0);
        super.onDestroy();
    }
}
