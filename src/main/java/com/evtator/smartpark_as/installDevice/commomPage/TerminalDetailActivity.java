/*
 * Shows the details of one terminal passed in through the launching Intent, and sets the title
 * bar's next button to remove that terminal. The removal path depends on the stored install device
 * type and entry type. For PL2112 entered by "ble", it reuses the proxy from getInstance and sends
 * an uninstall command if already connected. For PL2112 entered any other way, it builds a new
 * proxy and starts a scan for the terminal's MAC. Every other type sends an HTTP delete request.
 * updateStorageData runs in both onCreate and onResume, so the button and the detail rows are set
 * again each time the page comes back.
 */
package com.evtator.smartpark_as.installDevice.commomPage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.bleDevConnect.EvtatorBleManager;
import com.evtator.smartpark_as.installDevice.net.UrlUtils;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.installDevice.terminalRegister.location.PL2112BleInstallProxy;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class TerminalDetailActivity extends CustomTitleActivity {

    /**
     * Intent extra key for the Parcelable TerminalListdatasBean; onCreate reads it and the rest of
     * the page dereferences mBean without a null check, so the launcher must supply it.
     */
    public static final String DETAIL_TAG = "detail";

    private TerminalListdatasBean mBean = null;
    private boolean mShowNextBtn = true;
    protected Context mContext;
    /**
     * Set only by the removal button handlers, from getInstance on the ble path or from new
     * otherwise; onDestroy stops it and then sets it to null.
     */
    private PL2112BleInstallProxy proxy;
    /**
     * Counts taps made while the proxy reports no Bluetooth connection and is never reset: taps
     * one and two give count 1 and 2 and show a toast, and tap three onward (count 3 or more)
     * shows the failure dialog.
     */
    private int count = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminaldetail);
        mContext = this;
        mBean = getIntent().getParcelableExtra(DETAIL_TAG);
        // The concatenation yields "normal"; only that type gets the first title, and every other
        // type, PL2112 included, gets the charging device title.
        if (new UserInfoData(getApplication()).getInstallDeviceType().equalsIgnoreCase("" +
                "normal"))
            initTitleBar("设备详情");
        else
            initTitleBar("充电设备详情");
        // onResume follows onCreate, so on first launch the button and rows are set up twice.
        updateStorageData();
    }

    /**
     * Chooses the removal handler by device type and entry type, then always refreshes the rows;
     * on the PL2112 ble path with terminalAble other than 1, no button listener is set here.
     */
    void updateStorageData() {
        UserInfoData mUserInfoData = new UserInfoData(getApplication());
        if (mUserInfoData.getInstallDeviceType().equalsIgnoreCase("PL2112")) {
            if (mUserInfoData.getIntoTerminalDetailType().equalsIgnoreCase("ble")) {
                if(mBean.terminalAble==1) {
                    setTitleNextBtnClickListener("拆除设备", true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //优先进行连接尝试，连接成功发送蓝牙数据
                            RegisterTools.getInstance().setTerminalBtMac(mBean.areastr);
                            proxy = PL2112BleInstallProxy.getInstance(TerminalDetailActivity.this, getApplicationContext(), getApplication());
                            proxy.setInstallParam(TerminalDetailActivity.this, true, false, 12,
                                    "", "PL2112", 114.789, 30.589, 200, 1, null);
                            if (proxy == null)
                                return;
                            // bleStatus false means the proxy has no connection yet, so this tap
                            // sends nothing and only counts the attempt.
                            if (proxy.bleStatus == false) {
                                //蓝牙未连接，多次尝试后提示失败
                                count += 1;
                                if (count < 3) {
                                    Toast.makeText(TerminalDetailActivity.this, "蓝牙连接中，请稍后!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // The dialog's only button finishes this activity.
                                    showAlertDialog("蓝牙连接失败,请重试！");
                                }
                            } else {
                                //发送拆机指令
                                Log.i("小明", "正在进行拆机操作的设备蓝牙Mac地址为：" + RegisterTools.getInstance().getTerminalBtMac());
                                // Sends the uninstall command to the MAC stored above, the same
                                // value as mBean.areastr.
                                proxy.sendUninstallChoose(RegisterTools.getInstance().getTerminalBtMac());
                            }
                        }
                    });//拆除设备
                }
            }else{
                setTitleNextBtnClickListener("拆除设备", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RegisterTools.getInstance().setTerminalBtMac(mBean.areastr);
                        // Builds a fresh proxy on every tap instead of using getInstance, and
                        // passes the two boolean flags the other way round from the ble path.
                        proxy = new PL2112BleInstallProxy(TerminalDetailActivity.this, getApplicationContext(), getApplication());
                        proxy.setInstallParam(TerminalDetailActivity.this, false, true, 12,
                                "", "PL2112", 114.789, 30.589, 200, 1, null);
                        // The target MAC is set on the proxy directly before scanning; this
                        // handler sends nothing itself after starting the scan.
                        proxy.currentDeviceMac=mBean.areastr;
                        Log.i("小明", "即将进行拆机操作的设备蓝牙Mac地址为：" + RegisterTools.getInstance().getTerminalBtMac()+"------Mac："+mBean.areastr);
                        proxy.initScan(EvtatorBleManager.ScanMode.PL2112);
                    }
                });//拆除设备
            }
        }else{
            setTitleNextBtnClickListener("拆除设备", true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Types other than PL2112 remove the terminal through the server instead of
                    // over Bluetooth.
                    deleteDevice();
                }
            });
        }
        // Runs whichever branch was taken.
        updateDetail();
    }
    void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through its button, which finishes the
        // activity.
        builder.setCancelable(false);
        builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TerminalDetailActivity.this.finish();
            }
        });
        builder.show();
    }

    /**
     * 按键按下时交给onKeyUp处理，返回键不会开始跟踪
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i("小明","------------------keyCode:"+keyCode);
        // This branch only logs and does not return; the result comes from super.onKeyUp for every
        // key, back included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("小明","------------------keyCode:不允许返回");
        }
        return super.onKeyUp(keyCode, event);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MyLog.d("xiaoming", "设备详情页面刷新");
        // Sets up the button and rows again from mBean, which is read only once in onCreate.
        updateStorageData();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //释放资源
        // Ends the pending wait of this page's own proxy, then releases Bluetooth resources of the
        // shared proxy and drops this page's reference.
        if (proxy != null) proxy.stopSendMsgTimer(1, "yes", null);
        proxy= PL2112BleInstallProxy.getInstance(this,getApplicationContext(),getApplication());
        proxy.onFinishBle();
        proxy=null;
    }
    /**
     * Fills the SettingItem rows from mBean; the same view ids get different labels and fields by
     * device type, for example R.id.bsgroup shows the MAC for PL2112 and the group otherwise. A
     * null field leaves that row's info unchanged instead of clearing it, except for the PL2112
     * version row.
     */
    private void updateDetail() {
        TerminalListdatasBean bean = mBean;
        UserInfoData mUserInfoData = new UserInfoData(getApplication());
        if (mUserInfoData.getInstallDeviceType().equalsIgnoreCase("PL2112")) {
            SettingItem item = null;
            item = (SettingItem) findViewById(R.id.terminalid);
            item.setName("充电设备ID");
            if (bean.terminalid != null)
                item.setInfo(bean.terminalid);

            item = (SettingItem) findViewById(R.id.installplace);
            item.setName("站点名称");
            if (bean.bsgroup != null)
                item.setInfo(bean.bsgroup);

            item = (SettingItem) findViewById(R.id.swversion);
            item.setName("版本信息");
            // Joins model and version when both exist, e.g. model "A1" and version "2.3" give "A1
            // - 2.3"; with only one, that one is shown alone.
            if (bean.deviceModel != null) {
                if (bean.swversion != null)
                    item.setInfo(bean.deviceModel + " - " + bean.swversion);
                else
                    item.setInfo(bean.deviceModel);
            } else if (bean.swversion != null)
                item.setInfo(bean.swversion);
            else
                item.setInfo("");//无版本信息时清空

            item = (SettingItem) findViewById(R.id.bsgroup);
            item.setName("MAC地址");
            if (bean.areastr != null)
                item.setInfo(bean.areastr);

            item = (SettingItem) findViewById(R.id.olstate);
            item.setName("状态");
            // Only state 0 reads as normal; any other value shows fault.
            if (bean.txtTerminalState == 0)
                item.setInfo("正常");
            else
                item.setInfo("故障");

            item = (SettingItem) findViewById(R.id.softver);
            item.setName("功率上限");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            // 0 counts as unset and leaves the row unchanged; for example 7000 shows "7000W".
            if (bean.archiveid != 0)
                item.setInfo(String.valueOf(bean.archiveid) + "W");

            item = (SettingItem) findViewById(R.id.logintime);
            item.setName("首次安装时间");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.createtime != null)
                item.setInfo(bean.createtime);

            item = (SettingItem) findViewById(R.id.lastcomutime);
            item.setName("修改时间");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.logintime != null)
                item.setInfo(bean.logintime);

            item = (SettingItem) findViewById(R.id.lineNO);//线路编号
            item.setName("线路编号");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            // A negative line number hides the row, while 0 is shown as "0".
            if (bean.lineNumer >= 0)
                item.setInfo("" + bean.lineNumer);
            else
                item.setVisibility(View.GONE);

            item = (SettingItem) findViewById(R.id.firstcommtime);
            item.setName("设备编号");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            // This row shows softver under the device number label for PL2112.
            if (bean.softver != null)
                item.setInfo(bean.softver);
            // The installer name and phone rows are filled only when the page was entered by
            // "ble"; otherwise they are not touched.
            if (mUserInfoData.getIntoTerminalDetailType().equalsIgnoreCase("ble")) {
                item = (SettingItem) findViewById(R.id.onofftime);
                item.setName("装维员姓名");
                item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
                if (bean.zwUserName != null)
                    item.setInfo(bean.zwUserName);
                item = (SettingItem) findViewById(R.id.holidayonofftime);
                item.setName("装维员手机号");
                item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
                if (bean.zwUserPhone != null)
                    item.setInfo(bean.zwUserPhone);
            }
        } else {
            // Other device types show the bean's text fields as given, including olstate as a
            // string, and use string resources for the last four labels.
            SettingItem item = null;
            item = (SettingItem) findViewById(R.id.terminalid);
            item.setName("设备ID");
            if (bean.terminalid != null)
                item.setInfo(bean.terminalid);

            item = (SettingItem) findViewById(R.id.installplace);
            item.setName("安装地点");
            if (bean.installplace != null)
                item.setInfo(bean.installplace);

            item = (SettingItem) findViewById(R.id.bsgroup);
            item.setName("分 组");
            if (bean.bsgroup != null)
                item.setInfo(bean.bsgroup);

            item = (SettingItem) findViewById(R.id.olstate);
            item.setName("状态");
            if (bean.olstate != null)
                item.setInfo(bean.olstate);

            item = (SettingItem) findViewById(R.id.softver);
            item.setName("软件版本");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.softver != null)
                item.setInfo(bean.softver);

            item = (SettingItem) findViewById(R.id.logintime);
            item.setName("智慧屏登录时间");
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.logintime != null)
                item.setInfo(bean.logintime);

            item = (SettingItem) findViewById(R.id.lastcomutime);
            item.setName(R.string.lastcomutime);
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.lastcomutime != null)
                item.setInfo(bean.lastcomutime);

            item = (SettingItem) findViewById(R.id.firstcommtime);
            item.setName(R.string.firstcommtime);
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.firstcommtime != null)
                item.setInfo(bean.firstcommtime);

            item = (SettingItem) findViewById(R.id.onofftime);
            item.setName(R.string.onofftime);
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.onofftime != null)
                item.setInfo(bean.onofftime);

            item = (SettingItem) findViewById(R.id.holidayonofftime);
            item.setName(R.string.holidayonofftime);
            item.setInfoMaxWidth((int) getResources().getDimension(R.dimen.setting_item_day_info_width));
            if (bean.holidayonofftime != null)
                item.setInfo(bean.holidayonofftime);
        }
    }

    /**
     * Shows a blocking progress dialog, then requests the delete URL built from terminalid; both
     * callbacks dismiss that dialog before reporting the result.
     */
    private void deleteDevice() {
        //删除设备逻辑
        final ProgressDialog progressDialog = ProgressDialog.show(TerminalDetailActivity.this, "", "正在删除设备...");
        String urlString = UrlUtils.getDelDeviceUrl(mBean.terminalid);
        Log.i("detail", "urlString:" + urlString);
        NetWorkManager.get(urlString, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Decodes the body with the platform default charset; a null body throws here
                    // and lands in the catch below as a failure toast.
                    String result = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when "code" is missing or not a number, which also ends in the
                    // catch below.
                    int ret = jsonObject.getInt("code");
                    // Only code 0 shows the success dialog. Other codes, and parse exceptions
                    // caught below, show a failure toast.
                    if (ret == 0) {
                        // The success dialog's button finishes the activity, returning to the
                        // previous page.
                        new AlertDialog.Builder(TerminalDetailActivity.this).setTitle("设备删除成功!").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    } else {
                        Toast.makeText(TerminalDetailActivity.this, "设备删除失败!", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(TerminalDetailActivity.this, "设备删除失败!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The onFail path shows the network failure toast whatever the status code is.
                Toast.makeText(TerminalDetailActivity.this, "网络连接失败!", Toast.LENGTH_LONG).show();
            }
        });
    }
}
