/*
 * Shows the signed-in user's profile page: masked phone number, avatar, display name and wallet
 * balance, with taps routed to logout, phone change, name change, the wallet web page and avatar
 * upload. onCreate binds views in initCommon before initIntent, because initIntent may hide
 * change_phone and its bind request later updates the WeChat views. When the launching intent
 * carries both extras, with a user type of 1 or 2 and a non-empty merchant id, the page also loads
 * the merchant's WeChat wallet binding and listens for the "USER_LOGIN" broadcast with the WeChat
 * authorization result. It also reloads that binding whenever a BindChangeEvent is posted on
 * EventBus. An avatar change runs as a chain: permission request, image picker, onActivityResult,
 * upload, then changeUserInfo with the returned file id.
 */
package com.evtator.smartpark_as;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.immersionbar.ImmersionBar;
import com.loopj.android.http.RequestParams;
import com.evtator.smartpark_as.Event.BindChangeEvent;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.beans.BindOrUnBindModel;
import com.evtator.smartpark_as.beans.GifSizeFilter;
import com.evtator.smartpark_as.beans.GlideEngine;
import com.evtator.smartpark_as.beans.UserWalletInfoModel;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.massage.NotificationHelper;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.ImageUtils;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.utils.SoftKeyBoardListener;
import com.evtator.smartpark_as.webViewWrapper.PayWebViewActivity;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.listener.OnSelectedListener;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

//个人中心界面
public class PersonCenterActivity extends BaseActivity implements View.OnClickListener {

    private TextView exit, unuse;
    private TextView    userSer;
    private ImageView user_photo, title_back_img;
    private LinearLayout ly_username_container, my_wallet;
    private TextView user_name_alise, phone_desc, wallet_desc;
    /**
     * Url returned by the last successful avatar upload; it is also copied into
     * MemoryUserInfo.user_photo_url so other screens see the new avatar.
     */
    private String userPhotoUrl = "";
    /**
     * Created lazily by resistWecharLoginBroadcast; a non-null value means it was registered,
     * which onDestroy relies on before unregistering.
     */
    private WecharloginReceiver wecharloginReceiver;

    /**
     * WeChat binding views; ll_wechat_bind is shown or hidden by requestBindInfo, and the other
     * three are switched by updateWechatBindInfo.
     */
    private LinearLayout ll_wechat_bind, ll_has_bind;
    private TextView tv_has_bind_name, tv_not_bind, tv_goto_bind_unding;

    /**
     * Intent extra key for an int user type; 1 or 2 enables the WeChat binding section, and any
     * value of 1 or more blocks the phone change.
     */
    public final static String TOP_USER_TYPE="PersonCenterActivity.TOP_USER_TYPE";

    /**
     * Intent extra key for the merchant id; if this or TOP_USER_TYPE is missing, the change-phone
     * row is hidden.
     */
    public final static String MERCHANT_ID="PersonCenterActivity.MERCHANT_ID";//商户id

    private LinearLayout change_phone;


    /**
     * Stays "" unless both extras are present; the bind, unbind and receiver paths all read this
     * field rather than a parameter.
     */
    private String merchantid="";

    /**
     * -1 means no type was supplied; onClick tests userType>=1, so the default still allows the
     * phone change.
     */
    private int userType=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_center_activity);
        // Must come before initIntent: initIntent may call change_phone.setVisibility, and the
        // bind callbacks use ll_wechat_bind, both null until initCommon binds them.
        initCommon();
        initIntent();
        // Independent of the intent; it fills wallet_desc asynchronously whenever the response
        // arrives.
        requestUserWallet();
        //注册Event广播
        EventBus.getDefault().register(this);
    }

    /**
     * Three outcomes: either extra missing hides change_phone; both present with type 1 or 2 and a
     * non-empty merchant id starts the WeChat flow; any other combination leaves the screen as
     * initCommon set it.
     */
    private void initIntent(){
        if (getIntent()!=null){
            if (getIntent().hasExtra(TOP_USER_TYPE)
                    && getIntent().hasExtra(MERCHANT_ID)){
                userType=getIntent().getIntExtra(TOP_USER_TYPE,-1);
                merchantid=getIntent().getStringExtra(MERCHANT_ID);
                // Example: type 2 with merchant "m1" registers the receiver and loads the binding
                // with a spinner; type 0 with "m1" does neither, and change_phone stays visible.
                if ((userType==1 || userType==2) && !TextUtils.isEmpty(merchantid)){
                    //注册微信登录广播
                    resistWecharLoginBroadcast();
                    //请求绑定情况
                    requestBindInfo(merchantid,true);
                }
            }else{
                change_phone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * showDialog is true only for the first load from initIntent; refreshes triggered by
     * BindChangeEvent pass false so no spinner appears.
     */
    private void requestBindInfo(String merchantId,boolean showDialog){
        if (showDialog) showProgressDialog();
        String url=HttpUtil.getChangeTopUserWalletInfo(merchantId);
        try{
            NetWorkManager.get(url,null,new NetWorkManager.NetWorkCallBack(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Dismissed first so every parse outcome below leaves no spinner behind.
                    if (showDialog) hideProgressDialog();
                    try {
                        String response = new String(responseBody);
                        UserWalletInfoModel model = JSON.parseObject(response, UserWalletInfoModel.class);
                        // Only a "SUCCESS" result shows the section; type 0 means unbound, and
                        // every other type value is treated as bound, e.g. type 1 with nickname
                        // "abc" shows "abc" and "解绑".
                        if (TextUtils.equals(model.getResultCode(),"SUCCESS")) {
                            ll_wechat_bind.setVisibility(View.VISIBLE);
                            boolean hasBind=true;
                            if (model.getType()==0){//没有绑定
                                hasBind=false;
                            }
                            String wechatNickName=model.getMerchantWechatNickname();
                            updateWechatBindInfo(hasBind,wechatNickName);
                        }else{
                            // The server message is toasted only when present; the section is
                            // hidden either way.
                            if (!TextUtils.isEmpty(model.getResultMessage())){
                                showTextToast(model.getResultMessage());
                            }
                            ll_wechat_bind.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        // Reached for a null body, malformed JSON or a null model; the section is
                        // hidden rather than left showing stale data.
                        ll_wechat_bind.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // A transport failure only dismisses the spinner; the section keeps whatever
                    // visibility it had before.
                    if (showDialog) hideProgressDialog();
                }
            });

        }catch (Exception e){
            if (showDialog) hideProgressDialog();
            ll_wechat_bind.setVisibility(View.GONE);
            showTextToast("修改信息失败！");
        }
    }

    /**
     * Short toast through ToastUtil using the application context, so it does not depend on this
     * activity staying alive.
     */
    private void showTextToast(String msg){
        ToastUtil.ShowMsg(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    /**
     * Switches between the bound row (nickname plus "解绑") and the unbound row ("去绑定"). In the
     * unbound branch the old nickname text stays in tv_has_bind_name but is hidden.
     */
    private void updateWechatBindInfo(boolean hasBind,String merchantWechatNickname){
        if (hasBind){
            ll_has_bind.setVisibility(View.VISIBLE);
            tv_not_bind.setVisibility(View.GONE);
            tv_has_bind_name.setText(merchantWechatNickname);
            tv_goto_bind_unding.setText("解绑");
        }else{
            ll_has_bind.setVisibility(View.GONE);
            tv_not_bind.setVisibility(View.VISIBLE);
            tv_goto_bind_unding.setText("去绑定");
        }
        // The listener is replaced on every call so the captured hasBind always matches the latest
        // state shown.
        ll_wechat_bind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasBind){
                    goToUnbindWechat();
                }else{
                    goToBindWechat();
                }
            }
        });
    }


    /**
     * Delivered on the main thread, so the views can be touched directly; reloads the binding
     * without a spinner for the event's merchant id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindChangeEvent event) {
        // This activity is registered with EventBus and also posts BindChangeEvent after an
        // unbind, so it receives its own post and refreshes from the server.
        requestBindInfo(event.getMerchantId(),false);
    }

    //通知主页面绑定情况
    private void notifyMainActivityInfoChange(String merchantId, boolean currentBindState) {
        // The event carries the merchant id and the new bind state to every registered subscriber.
        BindChangeEvent event=new BindChangeEvent();
        event.setMerchantId(merchantId);
        event.setCurrentBindState(currentBindState);
        EventBus.getDefault().post(event);
    }

    private void resistWecharLoginBroadcast() {
        // The receiver is registered at most once. Only broadcasts from this app reach it:
        // RECEIVER_NOT_EXPORTED, and below Android 13 a signature permission that only this app holds.
        if (wecharloginReceiver==null){
            wecharloginReceiver = new WecharloginReceiver();
            IntentFilter filter = new IntentFilter();
            // Only this action is filtered; onReceive checks it again with equalsIgnoreCase.
            filter.addAction("USER_LOGIN");
            // androidx.core 1.3 (the newest whose resources Debian's aapt reads) has no registerReceiver with flags
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(wecharloginReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(wecharloginReceiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wecharloginReceiver!=null){
            unregisterReceiver(wecharloginReceiver);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initCommon() {
        //沉浸式状态栏
        ImmersionBar.with(this).statusBarColor("#18B1ED").init();
        findViewById(R.id.title_bar_title).setFocusableInTouchMode(true);
        exit = findViewById(R.id.exit);
        title_back_img = findViewById(R.id.title_back_img);
        user_photo = findViewById(R.id.user_photo);
        ly_username_container = findViewById(R.id.ly_username_container);
        user_name_alise = findViewById(R.id.user_name_alise);
        change_phone=findViewById(R.id.change_phone);
        phone_desc = findViewById(R.id.phone_desc);
        wallet_desc = findViewById(R.id.wallet_desc);
        my_wallet=findViewById(R.id.my_wallet);

        // These six views share the onClick switch below; unuse and userSer get their own
        // listeners further down.
        title_back_img.setOnClickListener(this);
        exit.setOnClickListener(this);
        user_photo.setOnClickListener(this);
        change_phone.setOnClickListener(this);
        my_wallet.setOnClickListener(this);
        ly_username_container.setOnClickListener(this);

        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        String phoneStr=userInfoData.getUserInfoPhoneData();
        // Shows the stored phone with its middle digits masked; onResume repeats this so a change
        // made elsewhere shows up.
        phone_desc.setText(replacePhone(phoneStr));

        // A remembered avatar url is loaded circle-cropped with the default image as placeholder;
        // otherwise the default drawable is shown uncropped.
        if (!TextUtils.isEmpty(MemoryUserInfo.user_photo_url)) {
            Glide.with(this).load(MemoryUserInfo.user_photo_url).
                    apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.drawable.person_default).into(user_photo);
        } else {
            Glide.with(this).load(R.drawable.person_default).into(user_photo);
        }
        // Falls back to the stored phone number, unmasked, when no alias is in memory; if both are
        // empty the layout's text is kept.
        if (!TextUtils.isEmpty(MemoryUserInfo.user_name_alise)) {
            user_name_alise.setText(MemoryUserInfo.user_name_alise);
        } else {
            UserInfoData data = new UserInfoData(getApplicationContext());
            if (!TextUtils.isEmpty(data.getUserInfoPhoneData())) {
                user_name_alise.setText(data.getUserInfoPhoneData());
            }
        }

        // Bound here, still before initIntent, because requestBindInfo and updateWechatBindInfo
        // use these views.
        ll_wechat_bind = findViewById(R.id.ll_wechat_bind);
        ll_has_bind = findViewById(R.id.ll_has_bind);
        tv_has_bind_name = findViewById(R.id.tv_has_bind_name);
        tv_not_bind = findViewById(R.id.tv_not_bind);
        tv_goto_bind_unding = findViewById(R.id.tv_goto_bind_unding);

        unuse = findViewById(R.id.unuse);
        unuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonCenterActivity.this, UnUseActivity.class));
            }
        });
        // Always made visible, whatever the user type.
        unuse.setVisibility(View.VISIBLE);

        userSer = findViewById(R.id.userSer);
        userSer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy page in whatever app handles ACTION_VIEW for the uri.
                Uri uri=Uri.parse("https://m.privacy-host.example/app/privacy/android_privacy.html");
                Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                startActivity(intent);
            }
        });



    }


    /**
     * On keyboard hide, if the shown name differs from MemoryUserInfo.user_name_alise, focus is
     * dropped and the confirm dialog opens; showing the keyboard does nothing.
     */
    private void registKeyBoard(){
        //监听软键盘
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
            }

            @Override
            public void keyBoardHide(int height) {
                if (!TextUtils.equals(user_name_alise.getText().toString(),MemoryUserInfo.user_name_alise)){
                    user_name_alise.clearFocus();
                    showNormalDialog();
                }
            }
        });

    }




    /*
     *弹出对话框
     */
    private void showNormalDialog(){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否修改用户名?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changeUserInfo("");
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        user_name_alise.setText(MemoryUserInfo.user_name_alise);
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Posts userId, portrait, userName and realName. realName is read from
     * MemoryUserInfo.user_name_alise, not from the text view; the text view is copied into memory
     * only after code 0 comes back.
     */
    private void changeUserInfo(String photoId){
        showProgressDialog();
        String url=HttpUtil.getChangeUserNameInfo();
        try{
            RequestParams params=new RequestParams();
            params.put("userId", MemoryUserInfo.userid);
            // Empty from the name dialog; the upload path passes the new file id.
            params.put("portrait", photoId);
            params.put("userName", MemoryUserInfo.user_name);
            params.put("realName", MemoryUserInfo.user_name_alise);
            NetWorkManager.post(url,params,new NetWorkManager.NetWorkCallBack(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressDialog();
                    try {
                        String response = new String(responseBody);
                        JSONObject jsonObject = new JSONObject(response);
                        // org.json getInt and getString throw when a key is missing; the empty
                        // catch then leaves the screen unchanged, with the spinner already
                        // dismissed.
                        int code = jsonObject.getInt("code");
                        String msg = jsonObject.getString("msg");
                        if (code==0){
                            Toast.makeText(getApplicationContext(), "修改用户信息成功！", Toast.LENGTH_LONG).show();
                            MemoryUserInfo.user_name_alise=user_name_alise.getText().toString();
                        }else{
                            if (!TextUtils.isEmpty(msg)){
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                            }
                            // On a non-zero code the displayed name is reverted to the remembered
                            // alias.
                            user_name_alise.setText(MemoryUserInfo.user_name_alise);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Transport failure only dismisses the spinner; the text view keeps the edited
                    // name.
                    hideProgressDialog();
                }
            });

        }catch (Exception e){
        }
    }

    /**
     * Divides the balance by 100 and rounds half up to two decimals, e.g. "1234" gives 12.34 and
     * "余额 12.34元". Because doubleValue drops trailing zeros, "1230" shows "余额 12.3元".
     */
    private void requestUserWallet(){
    NetWorkManager.get(HttpUtil.getUserWalletInfo(MemoryUserInfo.userid), null, new NetWorkManager.NetWorkCallBack() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody);
                JSONObject jsonObject = new JSONObject(response);
                String resultCode = jsonObject.getString("resultCode");
                if (TextUtils.equals(resultCode, "SUCCESS")) {
                    String balance=jsonObject.getString("balance");
                    if (!TextUtils.isEmpty(balance)){
                        // The text is only set while the activity is not finishing, since the
                        // response may arrive after the page is closed.
                        if (!isFinishing()){
                            double wallet= Double.parseDouble(balance);
                            double result= new BigDecimal(wallet/100).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            wallet_desc.setText("余额 "+result+"元");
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

    /**
     * Single handler for the six views wired in initCommon; ids not listed fall to default and do
     * nothing.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back_img:
                finish();
                break;
            case R.id.exit:
                showExitDialog();
                break;
            case R.id.user_photo:
                doPermission();
                break;
            case R.id.change_phone:

                // Types 1 and 2 (and any higher value) are refused with a toast; the default -1
                // and 0 open ChangePhoneActivity.
                if (userType>=1){
                    showTextToast("该账号不允许修改手机号！");
                }else{
                    startActivity(new Intent(PersonCenterActivity.this,ChangePhoneActivity.class));
                }
                break;
            case R.id.ly_username_container:
                // Started for a result so onActivityResult can refresh the name from
                // MemoryUserInfo on RESULT_OK.
                startActivityForResult(new Intent(PersonCenterActivity.this, ChangeUserNameActivity.class), reqeust_acyivity_code);
                break;
            case R.id.my_wallet:
                jumpToWalletActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Only the positive button logs out; the negative button just closes the dialog.
     */
    private void showExitDialog(){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否退出登录?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doExit();
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * Clears in-memory user data, then stored preferences, then the notification setup, before
     * opening LoginActivity and finishing this page.
     */
    private void doExit() {
        MemoryUserInfo.cleanAllMemoryData();
        UserInfoData userInfoData = new UserInfoData(this.getApplicationContext());
        userInfoData.cleanSpData();
        //清除MOB通知设置信息
        NotificationHelper.helper.deinitMob();
        startActivity(new Intent(PersonCenterActivity.this, LoginActivity.class));
        finish();
    }

    /**
     * Distinct request codes let onActivityResult tell the image picker (23) from the name editor
     * (24) apart.
     */
    private final static int REQUEST_CODE_CHOOSE = 23;
    public final static int reqeust_acyivity_code = 24;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {
            //返回本地图片path结果
            Log.d("appdebug", Matisse.obtainPathResult(data).get(0) + "");
            addimg(Matisse.obtainPathResult(data).get(0));
        } else if (requestCode == reqeust_acyivity_code && resultCode == RESULT_OK) {
            // Same fallback as initCommon: remembered alias, else the stored phone, else no
            // change.
            if (!TextUtils.isEmpty(MemoryUserInfo.user_name_alise)) {
                user_name_alise.setText(MemoryUserInfo.user_name_alise);
            } else {
                UserInfoData data2 = new UserInfoData(getApplicationContext());
                if (!TextUtils.isEmpty(data2.getUserInfoPhoneData())) {
                    user_name_alise.setText(data2.getUserInfoPhoneData());
                }
            }
        }
    }

    /**
     * File id from the last successful upload, also passed on to changeUserInfo.
     */
    private String fileId = "";

    /**
     * Nothing happens, not even a spinner, when the path is empty or the file is missing.
     * Otherwise the image is decoded through ImageUtils, written back to a file and sent as the
     * multipart field "photo".
     */
    private void addimg(String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File imgFile = new File(path);
                if (imgFile.exists()) {
                    showProgressDialog();
                    String url = HttpUtil.uploadUserPhoto();
                    Bitmap imgBitmap = ImageUtils.getBitmapFromLocal(imgFile.getPath(), 500);
                    File imgUploadFile = ImageUtils.getFile((imgBitmap));
                    // The bitmap is recycled only after the upload file exists; if no file was
                    // produced the spinner is dismissed and nothing is sent.
                    if (imgUploadFile.exists()) {
                        imgBitmap.recycle();
                        String timeStamp = System.currentTimeMillis() + "";
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("fileType", "41");
                        params.put("r", timeStamp);
                        // The sign is computed over fileType and r; the query string below must
                        // carry exactly those same values together with the sign.
                        String sign = HttpUtil.getSign(params);
                        params.put("sign", sign);
                        RequestParams requestParams = new RequestParams();
                        requestParams.put("photo", imgUploadFile);

                        String uploadURL = url + "?fileType=" + "41" + "&r=" + timeStamp + "&sign=" + sign;

                        NetWorkManager.post(uploadURL, requestParams, new NetWorkManager.NetWorkCallBack() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                hideProgressDialog();
                                try {
                                    String response = new String(responseBody);
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.getInt("code");
                                    // On code 0 only the first element of "obj" is used. Its
                                    // fileId starts changeUserInfo, which shows its own spinner,
                                    // and its url updates memory and reloads the avatar.
                                    if (code == 0) {
                                        if (jsonObject.getJSONArray("obj")!=null){
                                            JSONArray jsonList=jsonObject.getJSONArray("obj");
                                            JSONObject jb= (JSONObject) jsonList.get(0);
                                            // getString throws when a key is absent, so a missing
                                            // fileId also skips the url update below; the empty
                                            // catch hides this.
                                            if (jb!=null && jb.getString("fileId")!=null){
                                                fileId = jb.getString("fileId");
                                                changeUserInfo(fileId);
                                            }
                                            if (jb!=null && jb.getString("url")!=null) {
                                                userPhotoUrl = jb.getString("url");
                                                MemoryUserInfo.user_photo_url = userPhotoUrl;
                                                if (!TextUtils.isEmpty(userPhotoUrl)) {
                                                    Glide.with(PersonCenterActivity.this).load(userPhotoUrl).apply(RequestOptions.bitmapTransform(new CircleCrop())).placeholder(R.drawable.person_default).into(user_photo);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // A failed upload only dismisses the spinner; the avatar and
                                // fileId stay as they were.
                                hideProgressDialog();
                            }
                        });



                    } else {
                        hideProgressDialog();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Opens the picker for one image, with camera capture through the file provider authority, a
     * GIF size filter, portrait orientation and original images up to 10. The pick returns through
     * onActivityResult with REQUEST_CODE_CHOOSE.
     */
    private void choosePhoto() {
        Matisse.from(PersonCenterActivity.this)
                .choose(MimeType.ofImage(), false)
                .countable(true)
                .capture(true)
                //设置为true为拍照模式
                .captureStrategy(new CaptureStrategy(true, "com.evtator.smartpark_as.fileProvider", "photoSelect"))
                .maxSelectable(1)
                .addFilter(new GifSizeFilter(320, 320, 5 * Filter.K * Filter.K))
                .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .imageEngine(new GlideEngine())
                //设置为true只能选择图片或者视频中一种
                .showSingleMediaType(true)
                .originalEnable(true)
                .maxOriginalSize(10)
                .autoHideToolbarOnSingleTap(true)
                .setOnSelectedListener(new OnSelectedListener() {
                    @Override
                    public void onSelected(List<Uri> uriList, List<String> pathList) {

                    }
                })
                .forResult(REQUEST_CODE_CHOOSE);
    }

    /**
     * Storage read/write and camera, requested together before the picker because it can also
     * capture photos.
     */
    private final static String[] permissionsGroup = { Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * RxPermissions emits one Boolean for the whole group, true only when all three are granted;
     * the picker opens only in that case, and otherwise a toast points to the settings.
     */
    private void doPermission() {
        final RxPermissions rxPermissions = new RxPermissions(PersonCenterActivity.this);
        rxPermissions
                .request(permissionsGroup)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean){
                            choosePhoto();
                        }else{
                            Toast.makeText(PersonCenterActivity.this, "权限被拒绝，请前往设置中打开", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        controlPhoneShow();
    }

    private void controlPhoneShow(){
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        String phoneStr=userInfoData.getUserInfoPhoneData();
        phone_desc.setText(replacePhone(phoneStr));
    }

    /**
     * Replaces every run of 11 digits with its first three and last four around "****", e.g.
     * "13812345678" becomes "138****5678". Shorter strings come back unchanged, and null or empty
     * gives "".
     */
    public String replacePhone(String str){
        if (!TextUtils.isEmpty(str)){
            str = str.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
            return str;
        }
        return "";
    }

    /**
     * basePath ends in "?" and every parameter is prefixed with "&", so the query starts
     * "?&token=". Token, user id and the NetWorkManager.getAesUserInfo string are appended without
     * URL encoding.
     */
    private void jumpToWalletActivity(){
        String userToken=MemoryUserInfo.token;
        String userId=MemoryUserInfo.userid;
        String userInfoStr=NetWorkManager.getAesUserInfo();
        String basePath=GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType)+"/smartCharge-user/h5/#/pages/walletRecharge/walletRecharge?";
        StringBuilder builder=new StringBuilder(basePath);
        builder.append("&token="+userToken);
        builder.append("&userId="+userId);
        builder.append("&user="+userInfoStr);
        // Only basePath is logged, not the token or user values appended to the builder.
        Log.d("appdebug","H5 请求地址："+basePath);

        // PayWebViewActivity reads these CommonWebViewActivity.* keys: the url, type
        // "charge_client", full screen, and no cache.
        Intent intent=new Intent(this, PayWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL",builder.toString());
        intent.putExtra("CommonWebViewActivity.TYPE","charge_client");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN",true);
        intent.putExtra("CommonWebViewActivity.UseCache",false);
        startActivity(intent);

    }

    /**
     * Registered only in the WeChat branch of initIntent; it forwards a successful authorization
     * code, together with merchantid, to the wallet binding screen.
     */
    class WecharloginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // error_code 1 carries the authorization code. -1 and -2 show a toast. Any other
            // value, including a missing extra defaulting to 0, is ignored. WXEntryActivity sends -1 for a
            // refusal (ERR_AUTH_DENIED) and -2 for a cancel.
            if (intent.getAction().equalsIgnoreCase("USER_LOGIN") && intent.hasExtra("error_code")) {
                int resultCode = intent.getIntExtra("error_code", 0);
                switch (resultCode) {
                    case 1: {
                        // A present but empty code is dropped silently here;
                        // jumpToBindWechatWalletActivity checks emptiness again and would toast
                        // instead.
                        if (intent.hasExtra("wechar_code") && !TextUtils.isEmpty(intent.getStringExtra("wechar_code"))) {
                            String wecharCode = intent.getStringExtra("wechar_code");
                            jumpToBindWechatWalletActivity(wecharCode,merchantid);
                        }
                        break;
                    }
                    case -1:
                        Toast.makeText(getApplicationContext(), "用户拒绝授权", Toast.LENGTH_LONG).show();
                        break;
                    case -2:
                        Toast.makeText(getApplicationContext(), "用户取消授权", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        }
    }

    /**
     * Sends a WeChat SDK SendAuth request with scope "snsapi_userinfo" and the current time in
     * milliseconds as state; the outcome comes back as the USER_LOGIN broadcast read by
     * WecharloginReceiver.
     */
    private void goToBindWechat(){
        Log.d("appdebug","开始绑定微信");
        String appId="YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        SendAuth.Req req=new SendAuth.Req();
        req.scope="snsapi_userinfo";
        req.state= String.valueOf(System.currentTimeMillis());
        api.sendReq(req);
    }

    /**
     * Confirmation only; the unbind request is sent when the positive button is pressed, using the
     * merchantid field.
     */
    private void goToUnbindWechat(){
        Log.d("appdebug","开始解绑微信");
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否解除绑定?");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestUnBindWechatWallet(merchantid);
                    }
                });
        normalDialog.setNegativeButton("关闭",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // 显示
        normalDialog.show();
    }

    /**
     * type 2 asks the server to unbind; the spinner is dismissed on both success and transport
     * failure.
     */
    private void requestUnBindWechatWallet(String merchantId){
        String url = HttpUtil.bindOrUnBindTopUserWechatWallet();
        RequestParams params = new RequestParams();
        params.put("merchantId", merchantId);
        params.put("type", 2);//2、解绑微信钱包
        showProgressDialog();

        NetWorkManager.post(url, params, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    hideProgressDialog();
                    String result = new String(responseBody);
                    BindOrUnBindModel model = JSON.parseObject(result, BindOrUnBindModel.class);
                    if (TextUtils.equals(model.getResultCode(), "SUCCESS")) {
                        // The row is switched to unbound locally, then BindChangeEvent is posted,
                        // which also reaches this activity's onEvent and reloads the binding from
                        // the server.
                        updateWechatBindInfo(false,"");
                        notifyMainActivityInfoChange(merchantid,false);
                    } else {
                        if (!TextUtils.isEmpty(model.getResultMessage())){
                            showTextToast(model.getResultMessage());
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                hideProgressDialog();
            }
        });
    }

    /**
     * Checks the code first, then the merchant id, toasting for whichever is empty; only when both
     * are set does it open BindWechatWallet with both values.
     */
    private void jumpToBindWechatWalletActivity(String wecharCode,String merchantId){
        if (!TextUtils.isEmpty(wecharCode)){
            if (!TextUtils.isEmpty(merchantId)){
                Intent intent=new Intent(this,BindWechatWallet.class);
                intent.putExtra("BindWechatWallet.WECHAT_CODE",wecharCode);
                intent.putExtra("BindWechatWallet.MERCHANT_ID",merchantId);
                startActivity(intent);
            }else{
                showTextToast("商户id获取失败，请退出重试");
            }
        }else{
            showTextToast("微信授权code为空");
        }
    }



}
