/*
 * Home screen that loads the signed-in user's merchants, picks one, and builds a function grid
 * from that merchant's permission menu. onCreate starts the chain: getUserMerchantInfo selects the
 * merchant at MerchantChoosedIndex, publishes it to MemoryUserInfo.merchantInfo, then calls
 * requesrPowerListFromCharge, whose reply fills the grid through updateGridViewUi. Grid taps, the
 * error-log badge and the settings icon all go through the same gates before opening anything: a
 * merchant must be loaded, the permission reply must have arrived, and a suspended merchant
 * (useStatus below zero) blocks most targets. Most targets are H5 pages opened in a web view with
 * token, user id, merchant id and encrypted user info appended to the address. The screen also
 * shows the wallet balance and the error-log count, re-fetches merchants on a BindChangeEvent, and
 * asks before logging out on Back.
 */
package com.evtator.smartpark_as;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.gyf.immersionbar.ImmersionBar;
import com.evtator.smartpark_as.Event.BindChangeEvent;
import com.evtator.smartpark_as.adapters.MainGridViewAdapter;
import com.evtator.smartpark_as.base.SettingChargeModel;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.beans.MerchantInfo;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.dialog.UserUseControlDialog;
import com.evtator.smartpark_as.dialog.WechatBindDialog;
import com.evtator.smartpark_as.groupmanager.GroupActivity;
import com.evtator.smartpark_as.installDevice.InstallMainActivity;
import com.evtator.smartpark_as.massage.MessageUtil;
import com.evtator.smartpark_as.massage.MobPushMsgInfo;
import com.evtator.smartpark_as.massage.NotificationHelper;
import com.evtator.smartpark_as.upgradeTerminal.UpgradeManager;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;
import com.evtator.smartpark_as.webViewWrapper.WebBusinessType;

import cz.msebera.android.httpclient.Header;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 类名称：MainActivity 类描述：专用于智能场景中充电宝
 */
public class MainActivity extends BaseActivity implements OnClickListener {
    private ImageView person_default, down;
    private ImageView jumpToSetting;
    private TextView MerchantName, amount;
    private SliderLayout mSliderLayout;
    /**
     * Starts empty and nothing in this class adds to it, so updateBannerUi shows only the bundled
     * images.
     */
    private List<String> bannerList = new ArrayList<>();
    /**
     * Grid source: the permission menu entries whose displayType is 2 or 3, sorted by code before
     * display; replaced as a whole on each permission reply.
     */
    private List<SettingChargeModel> modes = new ArrayList<>();
    private GridView gridview;
    private MainGridViewAdapter adapter;
    private LinearLayout person_center;
    private TextView retry;
    private RelativeLayout error_log_container;
    private TextView error_log_number;
    private LinearLayout bottomContainer;
    private LinearLayout bottom_names_container;
    private View mark;


    private Dialog bottomDialog;
    private List<MerchantInfo> merchantInfoLists; // 从接口获取的商户列表

    /**
     * Kept across merchant-list refreshes, so a re-fetch (retry or BindChangeEvent) keeps the same
     * position selected as long as the new list is long enough.
     */
    private int MerchantChoosedIndex = 0; // 针对商户列表 选择对应商户的index
    private String MerchantChoosedName = ""; // 选择的门店名字
    private MerchantInfo MerchantChoosed; // 选择的门店对象
    /**
     * Gate for dealWithClickCode; cleared on failure and whenever another merchant is picked, so
     * taps wait for a fresh permission reply.
     */
    private boolean isPowerReqSuccess = false; // 请求权限是否成功

    private WecharloginReceiver wecharloginReceiver;
    /**
     * Both flags are cleared at the start of each permission request and set from menu codes 116
     * and 117; jumpToChargeManageActivity uses them to choose the landing page and the ipf/idv
     * parameters.
     */
    private boolean isHasStatisticsControl = false; // 用来缓存H5交互数据
    private boolean isHasDeviceControl = false;
    /**
     * Unfiltered copy of the last permission menu, including entries hidden from the grid;
     * getInstallRoleMathod scans it for codes 114 and 115.
     */
    private List<SettingChargeModel> settingChargeModelList; // 用于设备安装

    /**
     * Routes every grid tap, identified only by the item's menu code, into dealWithClickCode.
     */
    private MainGridViewAdapter.ClickListenter clickListenter = new MainGridViewAdapter.ClickListenter() {

        @Override
        public void itemClick(int code) {
            dealWithClickCode(code);
        }
    };
    private String Tag = "MainActivity";
    /**
     * Set by the first successful merchant reply or the first retry, so after that a failure does
     * not trigger another silent retry.
     */
    private boolean isMerchantListHasRetry = false;
    private boolean isHasOnresume=false;

    /**
     * Order matters: the views must be bound in initAllCommonUi before the network callbacks write
     * to them, and EventBus registration comes last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Before the request is sent, the agreement dialog is shown if the user has not yet
        // accepted it; declining it finishes the activity.
        initAllCommonUi();
        updateBannerUi();
        userUseControl();
        NotificationHelper.helper.initMob();
        // 刷新商户单位数据
        getUserMerchantInfo(true);
        requestUserWallet();
        // The push payload may be absent; toPushFunction ignores null and types of 1 or less.
        if (getIntent() != null) {
            toPushFunction((MobPushMsgInfo) getIntent().getSerializableExtra("mobPush_msgInfo"));
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Registers at most one receiver; the person_center click unregisters it and sets it to null,
     * so the next onResume registers it again.
     */
    private void resistWecharLoginBroadcast() {
        if (wecharloginReceiver == null) {
            wecharloginReceiver = new WecharloginReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("USER_LOGIN");
            registerReceiver(wecharloginReceiver, intentFilter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The avatar is reloaded on every resume, so a photo URL changed on another screen shows
        // when the user returns; with no URL the default drawable is used.
        if (!TextUtils.isEmpty(MemoryUserInfo.user_photo_url)) {
            Glide.with(this).load(MemoryUserInfo.user_photo_url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.person_default).into(person_default);
        } else {
            Glide.with(this).load(R.drawable.person_default).into(person_default);
        }
        resistWecharLoginBroadcast();
        // The error-log count is fetched again on every resume.
        updateTopErrorLog();
    }

    /**
     * Binds the views and wires the merchant picker: the name label and the arrow open the bottom
     * sheet, and the overlay closes it.
     */
    private void initAllCommonUi() {
        ImmersionBar.with(this).statusBarColor("#18B1ED").init();
        person_default = findViewById(R.id.person_default);
        if (!TextUtils.isEmpty(MemoryUserInfo.user_photo_url)) {
            Glide.with(this).load(MemoryUserInfo.user_photo_url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.person_default).into(person_default);
        } else {
            Glide.with(this).load(R.drawable.person_default).into(person_default);
        }

        MerchantName = findViewById(R.id.MerchantName);
        MerchantName.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet opens only when a merchant is selected and there are at least two to
                // choose from; with one merchant the tap does nothing.
                if(MerchantChoosed!=null && merchantInfoLists!=null && merchantInfoLists.size()>1) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
        person_center = findViewById(R.id.person_center);
        person_center.setOnClickListener(this);
        amount = findViewById(R.id.amount);

        jumpToSetting = findViewById(R.id.jumpToSetting);
        jumpToSetting.setOnClickListener(this);
        mSliderLayout = findViewById(R.id.banner);
        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        mSliderLayout.setDuration(3000);
        mSliderLayout.getPagerIndicator().setIndicatorStyleResource(R.drawable.selected_indicator,
                R.drawable.unselected_indicator);
        gridview = (GridView) findViewById(R.id.gridview);
        retry = (TextView) findViewById(R.id.retry);
        retry.setOnClickListener(this);

        error_log_container = (RelativeLayout) findViewById(R.id.error_log_container);
        error_log_number = (TextView) findViewById(R.id.error_log_number);
        error_log_container.setOnClickListener(this);

        bottomContainer=(LinearLayout) findViewById(R.id.bottomContainer);
        bottom_names_container=(LinearLayout) findViewById(R.id.bottom_names_container);
        mark=(View)findViewById(R.id.mark);
        // Tapping the dimmed area outside the list closes the sheet without changing the
        // selection.
        mark.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomContainer.setVisibility(View.GONE);
            }
        });
        down=(ImageView)findViewById(R.id.down);
        down.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MerchantChoosed!=null && merchantInfoLists!=null && merchantInfoLists.size()>1) {
                    bottomContainer.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateBannerUi() {
        // bannerList is empty here, so this branch hides the slider; the block below then adds the
        // five bundled images and makes it visible again.
        if (bannerList != null && bannerList.size() > 0) {
            for (int i = 0; i < bannerList.size(); i++) {
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView.image(bannerList.get(i));
                mSliderLayout.addSlider(sliderView);
            }
            mSliderLayout.setVisibility(View.VISIBLE);
        } else {
            mSliderLayout.setVisibility(View.GONE);
        }

        {
            // The five bundled slides are always added after any remote ones, so the slider is
            // always visible in the end.
            DefaultSliderView sliderView02 = new DefaultSliderView(this);
            sliderView02.image(R.drawable.banner01);
            DefaultSliderView sliderView03 = new DefaultSliderView(this);
            sliderView03.image(R.drawable.banner02);
            DefaultSliderView sliderView04 = new DefaultSliderView(this);
            sliderView04.image(R.drawable.banner03);
            DefaultSliderView sliderView05 = new DefaultSliderView(this);
            sliderView05.image(R.drawable.banner04);
            DefaultSliderView sliderView06 = new DefaultSliderView(this);
            sliderView06.image(R.drawable.banner05);
            mSliderLayout.addSlider(sliderView02);
            mSliderLayout.addSlider(sliderView03);
            mSliderLayout.addSlider(sliderView04);
            mSliderLayout.addSlider(sliderView05);
            mSliderLayout.addSlider(sliderView06);
            mSliderLayout.setVisibility(View.VISIBLE);
        }
    }

    private void updateGridViewUi() {
        if (modes != null && !modes.isEmpty()) {
            // Ascending by code; for example, codes 143, 101 and 104 are shown as 101, 104, 143.
            // Subtraction is used as the comparison result.
            Collections.sort(modes, new Comparator<SettingChargeModel>() {
                @Override
                public int compare(SettingChargeModel left, SettingChargeModel right) {
                    return left.getCode() - right.getCode(); // 正序
                }
            });
        }
        // An empty menu shows the retry button in place of the grid, so a merchant with no visible
        // permissions sees only the retry option.
        if (modes != null && modes.size() > 0) {
            retry.setVisibility(View.GONE);
            gridview.setVisibility(View.VISIBLE);
            // The adapter is created once and then fed new lists, so picking another merchant
            // refreshes the same grid.
            if (adapter == null) {
                adapter = new MainGridViewAdapter(this, modes, clickListenter);
                gridview.setAdapter(adapter);
            } else {
                adapter.setSource(modes);
            }
        } else {
            retry.setVisibility(View.VISIBLE);
            gridview.setVisibility(View.GONE);
        }
    }

    private void updateTopErrorLog() {
        // The container is always shown; only the number inside it is hidden when the count is
        // zero.
        error_log_container.setVisibility(View.VISIBLE);
        requestErrorLogNumber();
    }

    /**
     * 第一次使用进行使用规范隐私阐述
     */
    private void userUseControl() {
        // The agreement flag is kept in UserInfoData, so the dialog appears once per install until
        // it is accepted.
        final UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        if (!userInfoData.isUserHasAgreeUserContorl()) {
            final UserUseControlDialog dialog = new UserUseControlDialog();
            dialog.setCallBack(new UserUseControlDialog.CallBack() {
                @Override
                public void userChoose(boolean isBindIt) {
                    if (isBindIt) {
                        userInfoData.saveUserAgree();
                        dialog.dismiss();
                    } else {
                        finish();
                    }
                }
            });
            dialog.show(getSupportFragmentManager(), "UserUseControlDialog");
        }
    }

    /**
     * 获取用户钱包信息
     */
    private void requestUserWallet() {
        // Any failure, non-SUCCESS reply or parse error leaves the amount text as it was.
        NetWorkManager.get(HttpUtil.getUserWalletInfo(MemoryUserInfo.userid), null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    final JSONObject jb = new JSONObject(response);
                    if (TextUtils.equals( jb.getString("resultCode"),"SUCCESS")) {
                        String balance = jb.getString("balance");
                        if (!TextUtils.isEmpty(balance)) {
                            // balance is in hundredths: "12345" gives 12345 / 100 = 123.45,
                            // rounded half-up to two places and shown as "123.45元". After the
                            // conversion back to double the scale is lost, so "100" shows as
                            // "1.0元".
                            double amount = Double.parseDouble(balance);
                            BigDecimal bigDecimal = new BigDecimal(amount / 100);
                            amount = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                            MainActivity.this.amount.setText(amount + "元");
                        }
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] arg2, Throwable arg3) {
            }
        });
    }

    /**
     * 获取用户商家信息
     */
    private void getUserMerchantInfo(final boolean showDialog) {
        // When showDialog is true, both success and failure hide the progress dialog; the silent
        // retry and the BindChangeEvent refresh pass false.
        if (showDialog) {
            showProgressDialog();
        }

        Map<String, String> map = new HashMap<String, String>();
        // The user id comes from MemoryUserInfo, so the login must have filled it before this
        // screen is shown.
        map.put("userId", MemoryUserInfo.userid);
        String merchantList = HttpUtil.getMerchantList(map);
        NetWorkManager.get(merchantList, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    if (showDialog) {
                        hideProgressDialog();
                    }
                    String response = new String(arg2);
                    final JSONObject jb = new JSONObject(response);
                    if (TextUtils.equals( jb.getString("resultCode"),"SUCCESS")) {
                        // Marks a successful fetch; a later failure then only shows the retry view
                        // and does not retry on its own.
                        isMerchantListHasRetry = true;
                        List<MerchantInfo> infoLists = JSON.parseArray(jb.getJSONArray("merchantList").toString(), MerchantInfo.class);
                        Log.d("devtrace", infoLists.size() + "---");
                        // If the list is shorter than the remembered index (for example index 2
                        // with only two merchants), nothing is updated and the previous selection
                        // and grid stay.
                        if (infoLists != null && infoLists.size() > MerchantChoosedIndex) {
                            // The arrow is only made visible here, never hidden again, so it stays
                            // visible after a refresh that returns a single merchant.
                            if (infoLists.size() > 1) down.setVisibility(View.VISIBLE); //多门店才显示图标
                            merchantInfoLists = infoLists;
                            MerchantChoosedName = merchantInfoLists.get(MerchantChoosedIndex).getName();
                            // 选择的门店实体类
                            MerchantChoosed = merchantInfoLists.get(MerchantChoosedIndex);
                            // Other screens and URL builders read the merchant from
                            // MemoryUserInfo, so it must be set before the permission request
                            // below, which reads merchantId from it.
                            MemoryUserInfo.merchantInfo = MerchantChoosed;
                            // a user with charge stores: the install requests go to the charge install service
                            MemoryUserInfo.isCharge = true;
                            MerchantName.setText(MerchantChoosedName);
                            if (null != MerchantChoosed) {
                                if (MerchantChoosed.getUseStatus() < 0 && !TextUtils.isEmpty(MerchantChoosedName)) {
                                    Toast.makeText(getApplicationContext(), MerchantChoosedName + "已暂停使用", Toast.LENGTH_LONG).show();
                                }
                            }
                            // The bind prompt and the picker list are rebuilt on every successful
                            // fetch; the prompt still appears only once per merchant because of
                            // its stored tag.
                            noticeBindWecharWallet();
                            buildBottomView();
                            // 刷新权限数据
                            requesrPowerListFromCharge(showDialog);
                        }
                    }
                } catch (Exception e) {
                    Log.d("error", e.getMessage());
                    MyLog.d(Tag,"getUserMerchantInfo Exception "+e.getMessage());
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                MyLog.d(Tag,"getUserMerchantInfo statusCode "+arg0);
                if (showDialog) {
                    hideProgressDialog();
                }
                if (!isMerchantListHasRetry) {
                    isMerchantListHasRetry = true;
                    getUserMerchantInfo(false);
                }

                // The retry button stays visible until a later permission reply refills the grid.
                retry.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
            }

        });
    }

    /**
     * @Info 是否需要通知用户绑定微信钱包
     */
    private void noticeBindWecharWallet() {
        // Prompts only for merchants of type 1 that have not been prompted before; other types and
        // missing merchants are skipped.
        if (null != MerchantChoosed && MerchantChoosed.getType() == 1 && !isMerchantHasNoticeBindWechat(MerchantChoosed)) {
            final WechatBindDialog wechatBindDialog = new WechatBindDialog();
            wechatBindDialog.setCallBack(new WechatBindDialog.CallBack() {

                @Override
                public void userChoose(boolean isBindIt) {
                    // The prompted tag is stored whichever button is pressed, so each merchant id
                    // is prompted once; only the accept button goes on to PersonCenterActivity.
                    wechatBindDialog.dismiss();
                    // 更新用户状态，表示已经提醒过用户账户绑定了
                    UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                    userInfoData.setUserBindWechatNoticeTag(MerchantChoosed.getMerchantId());

                    if (isBindIt) {
                        Intent mIntent = new Intent(MainActivity.this, PersonCenterActivity.class);
                        if (null != MerchantChoosed) {
                            mIntent.putExtra("PersonCenterActivity.TOP_USER_TYPE", MerchantChoosed.getType());
                            mIntent.putExtra("PersonCenterActivity.MERCHANT_ID", MerchantChoosed.getMerchantId());
                        }
                        startActivity(mIntent);
                    }
                }
            });

            wechatBindDialog.show(getFragmentManager(), "wechatBindDialog");
        }
    }

    /**
     * @param info
     * @return boolean
     * @Info 对应门店商户是否已经提醒过绑定微信钱包
     */
    private boolean isMerchantHasNoticeBindWechat(MerchantInfo info) {
        if (null != info) {
            UserInfoData userInfoData = new UserInfoData(getApplicationContext());
            // Only a stored value of exactly 1 counts as already prompted; anything else,
            // including a merchant never seen, gives false.
            return userInfoData.getUserBindWechatNoticeTag(info.getMerchantId()) == 1 ? true : false;
        } else {
            return false;
        }
    }

    /**
     * 通过这个请求返回权限信息 传merchantId
     */
    private void requesrPowerListFromCharge(final boolean isShowLoding) {
        // With no merchant in MemoryUserInfo the request is sent with an empty merchantId.
        Map<String, String> map = new HashMap<>();
        map.put("merchantId", MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "");
        String merchantList = HttpUtil.getChargePowerList(map);
        if (isShowLoding) {
            showProgressDialog();
        }
        // Cleared before the request so a failed or rejected reply does not leave the previous
        // merchant's flags in place.
        isHasStatisticsControl = false;
        isHasDeviceControl = false;

        NetWorkManager.post(merchantList, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (isShowLoding) {
                    hideProgressDialog();
                }
                try {
                    // Set as soon as any response body arrives, before resultCode is checked, so
                    // only onFail clears it.
                    isPowerReqSuccess = true;
                    String response = new String(arg2);
                    final JSONObject jb = new JSONObject(response);
                    LogHelper.d("requesrPowerListFromCharge" + jb);
                    if (TextUtils.equals( jb.getString("resultCode"),"SUCCESS")) {
                        if (jb.getJSONArray("menu") != null) {
                            List<SettingChargeModel> lists = JSON.parseArray(jb.getJSONArray("menu").toString(), SettingChargeModel.class);

                            if (lists != null) {
                                // Stored before filtering so role checks see every menu code, not
                                // just the grid entries.
                                settingChargeModelList = lists;

                                // 恢复默认值
                                MemoryUserInfo.hasFeeAuth = false;
                                MemoryUserInfo.hasDisconutAuth = false;

                                List<SettingChargeModel> goodResult = new ArrayList<SettingChargeModel>();
                                if (lists.size() > 0) {

                                    for (int i = 0; i < lists.size(); i++) {

                                        // Null menu entries are skipped for both the flags and the
                                        // grid.
                                        if (lists.get(i) == null) {
                                            continue;
                                        }

                                        if (lists.get(i).getCode() == 116) {
                                            isHasStatisticsControl = true;
                                        }
                                        if (lists.get(i).getCode() == 117) {
                                            isHasDeviceControl = true;
                                        }
                                        if (lists.get(i).getCode() == 104) {
                                            MemoryUserInfo.hasFeeAuth = true; // 电费 用于合并点位的处理
                                        }
                                        if (lists.get(i).getCode() == 144) {
                                            MemoryUserInfo.hasDisconutAuth = true; // 折扣
                                        }
                                        // The flag checks above run on every entry; only
                                        // displayType 2 or 3 decides whether an entry also becomes
                                        // a grid item. For example, a code-116 entry with
                                        // displayType 1 sets isHasStatisticsControl but gets no
                                        // tile.
                                        if (lists.get(i).getDisplayType() == 2 || lists.get(i).getDisplayType() == 3) {
                                            goodResult.add(lists.get(i));
                                        }
                                    }
                                }
                                // An empty goodResult still replaces the old list, and
                                // updateGridViewUi then shows the retry button.
                                modes = goodResult;
                                updateGridViewUi();
                            }
                        }
                    }
                } catch (Exception e) {
                    MyLog.d(Tag,"requesrPowerListFromCharge Exception "+e.getLocalizedMessage());
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                // Clearing the flag makes the next grid tap request permissions again rather than
                // open a function.
                isPowerReqSuccess = false;
                if (isShowLoding) {
                    hideProgressDialog();
                }
                retry.setVisibility(View.VISIBLE);
                gridview.setVisibility(View.GONE);
                MyLog.d(Tag,"requesrPowerListFromCharge statusCode "+arg0);
            }

        });
    }

    /**
     * @Info 创建商户替换的布局
     */
    private void buildBottomView() {
        // An empty or missing list leaves the previous rows in place.
        if (null == merchantInfoLists || merchantInfoLists.size() <= 0) {
            return;
        }
        // Rows are rebuilt from scratch on each merchant fetch, so the sheet always matches the
        // latest list.
        bottom_names_container.removeAllViews();

        for (int i = 0; i < merchantInfoLists.size(); i++) {
            View itemView = View.inflate(this, R.layout.main_bottom_item_dialog, null);
            TextView item_text = (TextView) itemView.findViewById(R.id.item_text);
            ImageView iv_can_tag = (ImageView) itemView.findViewById(R.id.iv_can_tag);
            // A merchant with an empty name still gets a row, but with no text, no suspended
            // marker and no click listener.
            if (!TextUtils.isEmpty(merchantInfoLists.get(i).getName())) {
                if (null != merchantInfoLists.get(i) && merchantInfoLists.get(i).getUseStatus() < 0) {
                    iv_can_tag.setVisibility(View.VISIBLE);
                } else {
                    iv_can_tag.setVisibility(View.GONE);
                }

                item_text.setText(merchantInfoLists.get(i).getName());
                final int index = i;
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a row updates the same selection fields as the merchant fetch,
                        // including the shared MemoryUserInfo entry, then hides the sheet.
                        MerchantChoosedIndex = index;
                        MerchantChoosedName = merchantInfoLists.get(index).getName();
                        MerchantChoosed = merchantInfoLists.get(index);
                        MemoryUserInfo.merchantInfo = MerchantChoosed;
                        MerchantName.setText(MerchantChoosedName);
                        if (null != MerchantChoosed) {
                            if (MerchantChoosed.getUseStatus() < 0 && !TextUtils.isEmpty(MerchantChoosedName)) {
                                Toast.makeText(getApplicationContext(), MerchantChoosedName + "已停用", Toast.LENGTH_LONG).show();
                            }
                        }
                        bottomContainer.setVisibility(View.GONE);
                        // 需要刷新权限权限----
                        isPowerReqSuccess = false;
                        requesrPowerListFromCharge(true);
                        // The bind prompt is checked for the newly picked merchant, using that
                        // merchant's own stored tag.
                        noticeBindWecharWallet();
                    }
                });
            }
            bottom_names_container.addView(itemView);
        }
    }

    /**
     * 获取错误日志总数
     */
    private void requestErrorLogNumber() {
        Map<String, String> map = new HashMap<String, String>();
        // The count is requested per user, not per selected merchant.
        map.put("userId", MemoryUserInfo.userid);
        String merchantList = HttpUtil.getChargeDeviceErrorLogNumber(map);
        NetWorkManager.get(merchantList, null, new NetWorkManager.NetWorkCallBack() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    String response = new String(arg2);
                    final JSONObject jb = new JSONObject(response);
                    if (TextUtils.equals( jb.getString("resultCode"),"SUCCESS")) {
                        int count = jb.getInt("count");
                        // A positive count is shown on the badge; zero hides it. A failure or
                        // parse error keeps whatever was shown before.
                        if (count > 0) {
                            error_log_number.setText(count + "");
                            error_log_number.setVisibility(View.VISIBLE);
                        } else {
                            error_log_number.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFail(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
            }

        });
    }

    /**
     * 操作
     *
     * @param code
     */
    private void dealWithClickCode(int code) {
        // First gate: with no merchant loaded, the tap only re-fetches merchants, and the user
        // must tap again once they arrive.
        if (MemoryUserInfo.merchantInfo == null) {
            // 重新获取商家信息
            getUserMerchantInfo(true);
            return;
        }
        // Second gate: with no permission reply yet, the tap only re-requests permissions; the
        // function opens on a later tap.
        if (!isPowerReqSuccess) {
            // 需要重新请求权限
            requesrPowerListFromCharge(true);
            return;
        }

        // 门店暂停使用
        if (null != MerchantChoosed && MerchantChoosed.getUseStatus() < 0 && code != 143 && code != 106 && code != 102) { // 非设置页面不可点击
            // Reached only for a suspended merchant and any code other than 143, 106 or 102, which
            // stay usable. The literal 1 passed as the duration equals Toast.LENGTH_LONG.
            if (!TextUtils.isEmpty(MerchantChoosed.getName())) {
                Toast.makeText(getApplicationContext(), "[" + MerchantChoosed.getName() + "]已暂停使用", 1).show();
            } else {
                Toast.makeText(getApplicationContext(), "该商户已暂停使用", 1).show();
            }
            return;
        }

        // code 含义 ；在模块管理
        if (code == 143) {
            // Each menu code opens one target; a code not listed here does nothing.
            jumpToChargeManageActivity();

        } else if (code == 101) {
            // 设备管理员 改为终端设备管理
            startChargeGroupManage();

        } else if (code == 104) {
            jumpToChargeFlActivity();

        } else if (code == 103) {
            startChargePersonManage();

        } else if (code == 106) {
            jumpToChargeElecOrdersActivity();

        } else if (code == 102) {
            // 走老的设备安装流程 -- 更改为topology安装
            installChargeDevice("PL2112");

        }else if (code == 109) {
            upgradeChargeDevice();

        } else if (code == 135) {
            upgradeChargeDeviceBymesh();  // agent && plugin 升级

        } else if (code == 133) {
            jumpToMerchantInfo();

        } else if (code == 123) {
            jumpToChargeServerProfitManageActivity();

        }else if (code == 144){
            jumpToChargeDiscountPage();
        }
    }


    /**
     * @Info 充电宝主功能模块跳转
     */
    private void jumpToChargeManageActivity() {
        // Values are read from MemoryUserInfo when the tap happens, so they match the merchant
        // selected at that moment.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";
        String gardKey = ""; // 默认首页
        // Landing page priority: statistics (code 116), then device status (code 117), then the
        // earnings page for merchant types 1 or 2, otherwise the index page.
        if (isHasStatisticsControl) {
            gardKey = "/pages/statistics/statistics?"; // 统计页面
        } else if (isHasDeviceControl) {
            gardKey = "/pages/devicestatus/devicestatus?"; // 设备状态页面
        } else if (null != MerchantChoosed && (MerchantChoosed.getType() == 1 || MerchantChoosed.getType() == 2)) {
            // 判断是否是自营 或者是平台商
            gardKey = "/pages/earnMainPage/earnMainPage?"; // 自营页面
        } else {
            gardKey = "/pages/index/index?";// 首页
        }
        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + gardKey;
        // 拼接一下参数

        StringBuilder urlBuilder = new StringBuilder(url);
        // The base address already ends in "?", so the query starts with "?&", for example
        // ".../statistics/statistics?&t=<token>&u=<user>&g=<merchant>&ipf=1&idv=0&eps=1&user=<info>".
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "g=" + merchantId);

        // ipf and idv repeat the two permission flags as 1 or 0, and eps uses the same
        // merchant-type test that picked the earnings page.
        if (isHasStatisticsControl) {
            urlBuilder.append("&" + "ipf=" + 1);
        } else {
            urlBuilder.append("&" + "ipf=" + 0);
        }

        if (isHasDeviceControl) {
            urlBuilder.append("&" + "idv=" + 1);
        } else {
            urlBuilder.append("&" + "idv=" + 0);
        }

        if (null != MerchantChoosed && (MerchantChoosed.getType() == 1 || MerchantChoosed.getType() == 2)) {
            // 判断是否是自营 或者是平台商
            urlBuilder.append("&" + "eps=" + 1);
        } else {
            urlBuilder.append("&" + "eps=" + 0);
        }
        urlBuilder.append("&" + "user=" + userInfoForCharge);
        result = urlBuilder.toString();
        // Only the base address is logged; the assembled query with the token is not.
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }


    /**
     * @Info 终端用户管理【与主功能模块页面分两个页面】
     */
    private void jumpToChargeUserActivity() {
        // Builds a client page on the other H5 host with only token, user id and user info, with
        // no merchant id, and opens it in ChargeWebActivity, not BaseUseWebViewActivity.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";

        String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/smartCharge-user/h5/#/pages/home/home?";
        // 拼接一下参数

        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, ChargeWebActivity.class); // 页面
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_client");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);

    }


    /**
     * 充电宝异常日志
     */
    private void jumpToChargeErrorLogActivity() {
        // The error-log page gets token, user id and a fixed s=ErrorLog marker, with no merchant
        // id; it opens full screen with the cache off.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";

        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/ErrorLog/ErrorLog?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "s=" + "ErrorLog");
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }

    /**
     * @info 设备管理员
     */
    private void startChargeGroupManage() {
        // The isCharge extra is set to true on the native group screen.
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, GroupActivity.class);
        intent.putExtra("isCharge", true);
        startActivity(intent);
    }

    /**
     * @Info 电费方案
     */
    private void jumpToChargeFlActivity() {
        // Opened for menu code 104; passes the selected merchant id as g, empty when no merchant
        // is loaded.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";
        String result = "";
        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/unitPriceListPage/unitPriceListPage?";
        // 拼接一下参数
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "g=" + merchantId);
        urlBuilder.append("&" + "s=unitPriceListPage");
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }

    /**
     * @Info 充电宝角色权限连接
     */
    private void startChargePersonManage() {
        // The phone and password getters are called but their return values are not used; the
        // address built below does not depend on them.
        UserInfoData data = new UserInfoData(MainActivity.this);
        data.getUserInfoPhoneData();
        data.getUserInfoPasswordData();

        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";

        // Unlike the manager-host pages, this one is not opened full screen; it passes a status
        // bar colour and the WebBusinessType.CZY type.
        String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/chargeRoleManage/index.html?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "user=" + userInfoForCharge);
        urlBuilder.append("&" + "g=" + merchantId);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.STATUS_BAR_COLOR", "#18B1ED");
        intent.putExtra("CommonWebViewActivity.TYPE", WebBusinessType.CZY);
        startActivity(intent);
    }


    /**
     * @Info 充电宝订单管理
     */
    private void jumpToChargeElecOrdersActivity() {
        // Order list for the selected merchant; this target (code 106) stays reachable while the
        // merchant is suspended.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";

        String result = "";

        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/elecOrderListPage/elecOrderListPage?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "g=" + merchantId);
        urlBuilder.append("&" + "s=elecOrderListPage");
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }

    /**
     * 获取缓存在本地的 设备安装的基站sie ID
     *
     * @return
     */
    public String getSaveSiteId() {
        // The key is prefixed with the merchant id when one is loaded: merchant "M1" reads
        // "M1installSiteID", with no merchant it reads "installSiteID". It returns null if nothing
        // is stored.
        String siteId = "installSiteID";
        if (MemoryUserInfo.merchantInfo != null) {
            siteId = MemoryUserInfo.merchantInfo.getMerchantId() + siteId;
        }
        return getSharedPreferences("config", Context.MODE_PRIVATE).getString(siteId, null);
    }

    /**
     * 获取缓存在本地的 设备安装的基站name ID
     *
     * @return
     */
    public String getSaveSiteName() {
        // Same keying as getSaveSiteId, with "installSiteName" as the suffix, read from the same
        // "config" preferences.
        String siteName = "installSiteName";
        if (MemoryUserInfo.merchantInfo != null) {
            siteName = MemoryUserInfo.merchantInfo.getMerchantId() + siteName;
        }
        return getSharedPreferences("config", Context.MODE_PRIVATE).getString(siteName, null);
    }

    /**
     * 获取上次记录的城市
     *
     * @return
     */
    public String getSaveCity() {
        // Reads from a separate preferences file and is not keyed by merchant.
        String city = "city";
        return getSharedPreferences("last_location_info", Context.MODE_PRIVATE).getString(city, null);
    }
    /**
     * 插座设备安装
     */
    private void installChargeDevice(String listDataChildFs){
        // The device type and the computed role are both stored in UserInfoData before
        // InstallMainActivity starts.
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        userInfoData.setInstallDeviceType(listDataChildFs);
        getInstallRoleMathod(listDataChildFs);
        startActivity(new Intent(MainActivity.this, InstallMainActivity.class));
    }

    /**
     * 从配置的权限中获取设备安装的角色
     */
    void getInstallRoleMathod(String listDataChildFs) {
        // Roles come only from the last permission menu; if it has not arrived, both stay 0 and
        // the role is Installer.
        Integer isManager = 0; //是否有设备管理员权限
        Integer isInstall = 0; //是否有设备安装员权限
        // Only the "PL2112" type looks at the menu; any other type always gives the Installer
        // role.
        if (listDataChildFs.equalsIgnoreCase("PL2112")) {
            //设备安装
            if (settingChargeModelList != null) {
                for (SettingChargeModel model : settingChargeModelList) {
                    if (model.getCode() == 114) {
                        //设备管理员权限code为114，若有该code，则置标签 isManager = 1;
                        isManager = 1;
                    }

                    if (model.getCode() == 115) {
                        //设备安装员权限code为115，若有该code，则置标签 isInstall = 1;
                        isInstall = 1;
                    }
                }
            }
        }

        // Codes 114 and 115 give BothRole, 114 alone gives Manager, and 115 alone or neither gives
        // Installer.
        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
        //设置角色
        if (isManager == 1 && isInstall == 1) {
            userInfoData.setInstallRole("BothRole");
        } else if (isManager == 1) {
            userInfoData.setInstallRole("Manager");
        } else {
            userInfoData.setInstallRole("Installer");
        }
    }

    /**
     * @info 商户信息
     */
    private void jumpToMerchantInfo() {
        // Not full screen: a title bar with a fixed title and a status bar colour are requested,
        // and the merchant id is passed as g.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";

        String result = "";

        String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/PuliRegister/index.html?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "g=" + merchantId);
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", false);
        intent.putExtra("CommonWebViewActivity.STATUS_BAR_COLOR", "#18B1ED");
        intent.putExtra("CommonWebViewActivity.TITLE_BAR", true); // 这个管理了跳转的title
        intent.putExtra("CommonWebViewActivity.TITLE_BAR_TITLE_DESC", "商户信息"); // 这个管理了跳转的title
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }


    /**
     * 升级设备
     */
    private void upgradeChargeDevice(){
        // The shared UpgradeManager is reset and its earlier scan stopped before the context is
        // set, so a new scan in PL2112 mode starts from a clean state each time.
        UpgradeManager.getInstance().resetVars();
        UpgradeManager.getInstance().deInitBleScan();
        UpgradeManager.getInstance().setContext(getApplication(),getApplicationContext(),this);
        UpgradeManager.getInstance().initBleScan(EvtatorBleManager.ScanMode.PL2112, false);
    }


    /**
     * 升级设备 mash安装组网
     */
    private void upgradeChargeDeviceBymesh() {
        // Like jumpToChargeUserActivity, this opens a client-host page in ChargeWebActivity with
        // no merchant id, here pointing at the upgrade-terminal route.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";
        String url = GlobalHostUtils.getAppH5OtherHost(HttpUtil.hostType) + "/smartCharge-user/h5/#/pages/upgradeTerminal/upgradeTerminal?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, ChargeWebActivity.class); // 页面
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_client");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }

    /**
     * @info  商户收益明细
     */
    private void jumpToChargeServerProfitManageActivity() {
        // Passes s=adminServiceList and no merchant id, so the page is built for the user rather
        // than the selected merchant.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();

        String result = "";

        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/adminServiceList/adminServiceList?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "s=adminServiceList");
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);
    }

    /**
     * @info 充电宝 问卷扫码优惠券配置
     */
    private void jumpToChargeDiscountPage() {
        // Opened for menu code 144, the same code that sets MemoryUserInfo.hasDisconutAuth; passes
        // s=discountList and the merchant id.
        final String token = MemoryUserInfo.token;
        final String userid = MemoryUserInfo.userid;
        String userInfoForCharge = NetWorkManager.getAesUserInfo();
        final String merchantId = MemoryUserInfo.merchantInfo != null ? MemoryUserInfo.merchantInfo.getMerchantId() : "";

        String result = "";
        String url = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/discountList/discountList?";
        StringBuilder urlBuilder = new StringBuilder(url);
        urlBuilder.append("&" + "t=" + token);
        urlBuilder.append("&" + "u=" + userid);
        urlBuilder.append("&" + "s=discountList");
        urlBuilder.append("&" + "g=" + merchantId);
        urlBuilder.append("&" + "user=" + userInfoForCharge);

        result = urlBuilder.toString();
        Log.d("devtrace", "H5 请求地址：" + url);
        Intent intent = new Intent(MainActivity.this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", result);
        intent.putExtra("CommonWebViewActivity.TYPE", "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivity(intent);


    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_center:
                // The login receiver is unregistered before leaving for the person center;
                // onResume registers a new one on return.
                if (wecharloginReceiver != null) {
                    unregisterReceiver(wecharloginReceiver);
                    wecharloginReceiver = null;
                }
                Intent intent = new Intent(MainActivity.this, PersonCenterActivity.class);
                // Merchant type and id are passed only when a merchant is selected; otherwise the
                // screen starts without them.
                if (null != MerchantChoosed) {
                    intent.putExtra("PersonCenterActivity.TOP_USER_TYPE", MerchantChoosed.getType());
                    intent.putExtra("PersonCenterActivity.MERCHANT_ID", MerchantChoosed.getMerchantId());
                }
                startActivity(intent);
                break;

            case R.id.retry:
                // Retry repeats whichever step is missing: the merchant list if none is loaded,
                // otherwise the permission menu.
                if (MemoryUserInfo.merchantInfo == null) {
                    // 重新拉去商家信息
                    getUserMerchantInfo(true);
                } else {
                    requesrPowerListFromCharge(true);
                }
                break;
            case R.id.error_log_container:
                // Uses the same merchant and suspension checks as the grid, but with no exempt
                // targets and no permission check.
                if (MemoryUserInfo.merchantInfo == null) {
                    getUserMerchantInfo(true);
                } else {
                    // 门店暂停使用
                    if (null != MerchantChoosed && MerchantChoosed.getUseStatus() < 0) {
                        if (!TextUtils.isEmpty(MerchantChoosed.getName())) {
                            Toast.makeText(getApplicationContext(), "[" + MerchantChoosed.getName() + "]已暂停使用", 1).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "该商户已暂停使用", 1).show();
                        }
                        return;
                    }
                    jumpToChargeErrorLogActivity();
                }

                break;
            case R.id.jumpToSetting:
                // Settings follows the same rule as the error log: fetch merchants if none, block
                // if suspended, otherwise open SettingActivity.
                if (MemoryUserInfo.merchantInfo == null) {
                    getUserMerchantInfo(true);
                } else {
                    // 门店暂停使用
                    if (null != MerchantChoosed && MerchantChoosed.getUseStatus() < 0) {
                        if (!TextUtils.isEmpty(MerchantChoosed.getName())) {
                            Toast.makeText(getApplicationContext(), "[" + MerchantChoosed.getName() + "]已暂停使用", 1).show();
                        } else {
                            Toast.makeText(getApplicationContext(), "该商户已暂停使用", 1).show();
                        }
                        return;
                    }
                    startActivity(new Intent(MainActivity.this, SettingActivity.class));
                }
                break;

            default:
                break;
        }
    }

    /**
     * 接收微信登陆回录广播
     */
    class WecharloginReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Only broadcasts that carry an error_code are looked at; others are ignored.
            if (null != intent && intent.getAction().equalsIgnoreCase("USER_LOGIN") && intent.hasExtra("error_code")) {
                int responseCode = intent.getIntExtra("error_code", 0);
                if (responseCode != -1 && responseCode == 1
                        && intent.hasExtra("wechar_code") && !TextUtils.isEmpty(intent.getStringExtra("wechar_code"))) {
                    intent.getStringExtra("wechar_code");
                }
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never goes to the previous screen; it always asks for logout, and any other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showNormalDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showNormalDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(MainActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("是否退出登录?");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears all in-memory user data before finishing, so nothing from this
                // session remains in MemoryUserInfo.
                MemoryUserInfo.cleanAllMemoryData();
                finish();
            }
        });
        normalDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.show();
    }


    private void toPushFunction(MobPushMsgInfo msgInfo) {
        // Only payloads with type greater than 1 open a target screen; type 1 and below are
        // ignored.
        if (msgInfo != null && msgInfo.type > 1) {
            MessageUtil.toPushActivity(this, msgInfo);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, so onEvent stops receiving once the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }



    /**
     * A bind change re-fetches merchants without a progress dialog; the remembered index keeps the
     * same merchant selected, and its permissions are requested again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindChangeEvent mEvent){
        getUserMerchantInfo(false);
    }

}
