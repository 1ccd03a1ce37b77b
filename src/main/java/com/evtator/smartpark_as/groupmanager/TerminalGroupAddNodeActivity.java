/*
 * Lets a user either create a group for an operator or create or edit a charging site, and returns
 * a "refresh" flag to the screen that opened it. The "isOfficer" extra picks the mode. Operator
 * mode shows only a name, a person, a phone and maintenance contacts. Site mode adds an area
 * picker, a street, a settlement price and three fee rows; the fee rows open an H5 page and take
 * its answer back through onActivityResult or a local broadcast, both ending in dealFeeIntentData.
 * Text watchers and the area picker copy row values into mChargeGroupBean as the user edits. On
 * save, checkContentValid checks the rows and a URL built from the bean is sent through
 * BasicHttpDownloader. Its reply reaches the main-thread handler, and saveFinish then closes the
 * screen. In edit mode (modifyNodeId above zero) the form is first filled from the GroupInfo
 * parcel and from requestSitData.
 */
package com.evtator.smartpark_as.groupmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evtator.smartpark_as.BaseApplication;
import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.ToastUtil;
import com.blankj.utilcode.util.ConvertUtils;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.groupmanager.bean.ChargeGroupAddItemsBean;
import com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataDiscountVo;
import com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataFeeVo;
import com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataRootClass;
import com.evtator.smartpark_as.groupmanager.bean.ChargeSitFeeDataWhiteFee;
import com.evtator.smartpark_as.groupmanager.bean.GroupInfo;
import com.evtator.smartpark_as.groupmanager.bean.SitFeeData;
import com.evtator.smartpark_as.groupmanager.contact.ContactItem;
import com.evtator.smartpark_as.groupmanager.contact.ContactPickActivity;
import com.evtator.smartpark_as.installDevice.commomPage.SettingItem;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListHelper;
import com.evtator.smartpark_as.installDevice.commomPage.TerminalListdatasBean;
import com.evtator.smartpark_as.update.BaseBean;
import com.evtator.smartpark_as.update.BaseBeanParser;
import com.evtator.smartpark_as.utils.GlobalHostUtils;
import com.evtator.smartpark_as.utils.BasicHttpDownloader;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.LogHelper;
import com.evtator.smartpark_as.utils.MyLog;
import com.evtator.smartpark_as.utils.NetWorkManager;
import com.evtator.smartpark_as.utils.UtilHelper;
import com.evtator.smartpark_as.utils.Utils;
import com.evtator.smartpark_as.webViewWrapper.BaseUseWebViewActivity;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both modes inflate the same layout, groupmanger_add_normal_group, so every row exists in the
 * view tree. Operator mode hides the area and fee rows instead of removing them, which lets the
 * click listeners in onCreate be attached in both modes.
 */
public class TerminalGroupAddNodeActivity extends CustomTitleActivity{
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. They must
     * stay distinct: 1 is the contact picker, 2 the fee page and 3 the discount page.
     */
    private static final int INTENT_ContactChooseItem = 1;

    /**
     * Message codes are handed to BasicHttpDownloader and come back in msg.arg1, where the handler
     * uses them to choose a parser. MSG_ADD_GROUP serves both the operator add and the site add,
     * and MSG_RENAME_GROUP serves a site edit.
     */
    private static final int MSG_DEL_GROUP = 0;
    private static final int MSG_ADD_GROUP = 1;
    private static final int MSG_RENAME_GROUP = 2;
    private static final int INTENT_START_WEB_FEE = 2;
    /**
     * Besides being a request code, this value is passed to dealFeeIntentData as the type, where 3
     * selects the discount branch, so the two numbers have to stay equal.
     */
    private static final int INTENT_START_WEB_Discount = 3;
    private PullToRefreshListView lv_terminal;
    private TerminalListHelper mTerminalHelper;
    private ArrayList<TerminalListdatasBean> mSelList;
    private ArrayList<Integer> mDefaultTerminalIds = null;
    SettingItem groupNameItem;
    SettingItem PMNameItem;
    SettingItem PMPhoneItem;
    SettingItem ContactChooseItem;
    SettingItem groupAreaItem;
    SettingItem groupStreetItem;
    SettingItem setFeeItem;
    SettingItem whilteListFeeItem;
    SettingItem PMEVItem;
    SettingItem disCountItem;
    /**
     * Filled only in site mode, in display order. This order decides which required row
     * checkContentValid reports first and which labels initDatas colours; in operator mode the
     * list stays empty.
     */
    List<SettingItem> settingItems = new ArrayList<>();
    /**
     * The three picker lists are parallel and must stay aligned by index: options2Items.get(i)
     * holds the city names of top-level entry i, and options3Items.get(i).get(j) holds the areas
     * of city j in entry i. initJsonData builds all three together.
     */
    private ArrayList<CityJsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Picker indexes written by setPickViewSelection and read right afterwards by showPickerView.
     * They are reset to 0 before each search, so an unmatched level opens at its first entry.
     */
    private int options1ItemsIndex = 0;
    private int options2ItemsIndex = 0;
    private int options3ItemsIndex = 0;
    /**
     * Right margin in dp for the editable rows; it is converted with ConvertUtils.dp2px at each
     * use.
     */
    private int editRightMargin = 15;

    private  ContactAdapter mContactAdapter;
    private ListView mInvitePersonListView;
    public String Tag = "TerminalGroupAddNodeActivity";
    /**
     * Chooses between operator mode and site mode for the whole life of the screen; it is read
     * once from the intent in onCreate.
     */
    private boolean isOfficer = false;
    /**
     * The value -1 means no parent was passed. In site add mode, onSaveClick refuses to save while
     * it is below zero.
     */
    private int parentNodeId = -1;
    private String parentNodeName = "";
    /**
     * A value above zero switches site mode to editing: it changes the title, shows the fee row,
     * triggers requestSitData and makes onSaveClick send an edit request instead of an add.
     */
    private int modifyNodeId = -1;
    /**
     * Forwarded to ContactPickActivity together with userId; it is not used anywhere else in this
     * class.
     */
    private int merchantId = -1;
    private int userId = -1;
    /**
     * Holds every value that onSaveClick sends in site mode. It is filled by the preload in
     * onCreate, by requestSitData, by checkAndSaveItemContent (watchers and area picker) and by
     * dealFeeIntentData, not read back from the rows at save time.
     */
    private ChargeGroupAddItemsBean mChargeGroupBean = new ChargeGroupAddItemsBean();
    private GroupInfo mGroupInfo = null;

    /**
     * Backing list of ContactAdapter. A picker result replaces it, the row delete button removes
     * items from it, and on save the id of each item is sent. Every change must be followed by
     * notifyDataSetChanged.
     */
    private List<ContactItem> mContactDatas = new ArrayList<>();
    /**
     * Set only by saveFinish and reported as the "refresh" extra when the user backs out, so the
     * caller reloads only after a successful save.
     */
    private boolean backNeedFresh = false;
    /**
     * Checked and cleared in onResume; while it is true, the next resume closes the screen with a
     * refresh result.
     */
    private  boolean jumpFee = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMoveBackEnable(true);//开启右滑返回功能
        Utils.init(this.getApplicationContext());
        // Defaults to site mode when the extra is absent.
        isOfficer = getIntent().getBooleanExtra("isOfficer",false);
        // MemoryUserInfo.userid must hold a decimal integer; otherwise Integer.parseInt throws
        // NumberFormatException and onCreate fails.
        userId = Integer.parseInt(MemoryUserInfo.userid);
        // In operator mode settingItems stays empty and modifyNodeId stays -1, so requestSitData
        // and the site branches of onSaveClick never run. That matters because PMEVItem and
        // groupStreetItem are not bound on this path.
        if (isOfficer) {
            setContentView(R.layout.groupmanger_add_normal_group);
            groupNameItem = (SettingItem) findViewById(R.id.group_name);
            PMNameItem = (SettingItem) findViewById(R.id.PM_name);
            PMPhoneItem = (SettingItem) findViewById(R.id.PM_phone);
            ContactChooseItem = (SettingItem) findViewById(R.id.Choose_Contact);

            groupNameItem.setInfoEditable(true);
            PMNameItem.setInfoEditable(true);
            PMPhoneItem.setInfoEditable(true);
            // Beyond the 16-character cap, the watcher also calls checkAndSaveItemContent. Here
            // the labels set by initDatas have no "*", so nothing reaches the bean; onSaveClick
            // reads these three rows directly instead.
            setEditTextMaxInput(16,groupNameItem.getEditInfo(),groupNameItem);
            setEditTextMaxInput(16,PMNameItem.getEditInfo(),PMNameItem);
            setEditTextMaxInput(16,PMPhoneItem.getEditInfo(),PMPhoneItem);
            ContactChooseItem.setInfoEditable(false);
            groupNameItem.setInfoHint("请输入");
            PMNameItem.setInfoHint("请输入");
            PMPhoneItem.setInfoHint("请输入");
            ContactChooseItem.setInfoHint("请选择");
            ContactChooseItem.setMoreClicked(true);
            // The picker row gets a wider right margin (50 dp) than the editable rows (15 dp).
            ContactChooseItem.setInfoRightMargin(ConvertUtils.dp2px(50));
            groupNameItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            PMNameItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            PMPhoneItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            initTitleBar(R.string.add_group_officer);
            // an operator has no area or fees: those rows are bound (their listeners are set
            // below for both modes) and hidden
            groupAreaItem = (SettingItem) findViewById(R.id.group_area);
            setFeeItem = (SettingItem) findViewById(R.id.Set_Fee);
            whilteListFeeItem = (SettingItem) findViewById(R.id.WhiteList_Fee);
            disCountItem = (SettingItem) findViewById(R.id.Discount_Fee);
            for (View row : new View[]{groupAreaItem, setFeeItem, whilteListFeeItem, disCountItem}) {
                row.setVisibility(View.GONE);
            }
        }
        else {
            // This mode expects the intent to carry extras, because getParcelable is called on the
            // bundle right away.
            Bundle mBundle = getIntent().getExtras();
            parentNodeName = getIntent().getStringExtra("parentNodeName");
            parentNodeId = getIntent().getIntExtra("parentNodeId",-1);
            merchantId = getIntent().getIntExtra("merchantId",-1);
            mGroupInfo = mBundle.getParcelable("modifyNode");
            // An id taken from the GroupInfo parcel takes priority over the plain "modifyNodeId"
            // extra.
            modifyNodeId = getIntent().getIntExtra("modifyNodeId", -1);
            if (null != mGroupInfo){
                modifyNodeId = mGroupInfo.getId();
            }

            setContentView(R.layout.groupmanger_add_normal_group);
            // Clearing first means a second pass through onCreate cannot double the rows checked
            // by checkContentValid.
            settingItems.clear();
            groupNameItem = (SettingItem) findViewById(R.id.group_name);//站点名称
            setEditTextMaxInput(16,groupNameItem.getEditInfo(),groupNameItem);
            groupNameItem.setInfoEditable(true);
            groupNameItem.setInfoHint("请输入");
            groupNameItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            // The " *" at the end of a label marks a required row. initDatas colours it red from
            // the star onward, checkContentValid rejects the row while empty, and
            // checkAndSaveItemContent stores only starred rows, matching them by the text before
            // the star. A renamed label must keep its prefix or its value stops reaching the bean.
            groupNameItem.setName("充电站点名 *");
            settingItems.add(groupNameItem);
            groupAreaItem = (SettingItem) findViewById(R.id.group_area);//所在地区
            groupAreaItem.setInfoEditable(false);
            groupAreaItem.setInfoHint("请选择");
            groupAreaItem.setInfoRightMargin(ConvertUtils.dp2px(40));
            groupAreaItem.setMoreClicked(true);
            groupAreaItem.setName("所在地区 *");
            settingItems.add(groupAreaItem);
            groupStreetItem = (SettingItem) findViewById(R.id.group_street);//详细地址
            setEditTextMaxInput(16,groupStreetItem.getEditInfo(),groupStreetItem);
            groupStreetItem.setInfoEditable(true);
            groupStreetItem.setInfoHint("请输入");
            groupStreetItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            groupStreetItem.setName("详细地址 *");
            settingItems.add(groupStreetItem);
            PMNameItem = (SettingItem) findViewById(R.id.PM_name);//物业负责人姓名
            PMNameItem.setInfoEditable(true);
            PMNameItem.setInfoHint("请输入");
            setEditTextMaxInput(16,PMNameItem.getEditInfo(),PMNameItem);
            PMNameItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            PMNameItem.setName("物业负责人姓名 *");
            settingItems.add(PMNameItem);
            PMPhoneItem = (SettingItem) findViewById(R.id.PM_phone);//物业负责人电话
            PMPhoneItem.setInfoEditable(true);
            PMPhoneItem.setInfoEditInputNum();
            setEditTextMaxInput(16,PMPhoneItem.getEditInfo(),PMPhoneItem);
            PMPhoneItem.setInfoHint("请输入");
            PMPhoneItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            PMPhoneItem.setName("物业负责人电话 *");
            settingItems.add(PMPhoneItem);
            PMEVItem = (SettingItem) findViewById(R.id.PM_EV);//物业结算电价
            // Four characters are enough for values such as "1.25" or "2.00". The 0 to 2 range is
            // checked separately in checkContentValid, and afterTextChanged limits the value to
            // two decimals.
            setEditTextMaxInput(4,PMEVItem.getEditInfo(),PMEVItem);
            PMEVItem.setInfoEditable(true);
            PMEVItem.setInfoHint("请输入,(0-2)");
            PMEVItem.setInfoRightMargin(ConvertUtils.dp2px(editRightMargin));
            PMEVItem.setName("物业结算电价 (元/度) *");
            // Allows digits and one decimal point, so the soft keyboard cannot type a minus sign.
            PMEVItem.getEditInfo().setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL );
            settingItems.add(PMEVItem);
            setFeeItem = (SettingItem) findViewById(R.id.Set_Fee); //充电费率
            setFeeItem.setInfoEditable(false);
            setFeeItem.setInfoHint("请选择");
            setFeeItem.setInfoRightMargin(ConvertUtils.dp2px(40));
            setFeeItem.setMoreClicked(true);
            // The fee, white-list and discount rows carry no "*". They are neither validated nor
            // stored by checkAndSaveItemContent, and their values reach the bean only through
            // requestSitData and dealFeeIntentData.
            setFeeItem.setName("用户充电费率");
            settingItems.add(setFeeItem);
            whilteListFeeItem = (SettingItem) findViewById(R.id.WhiteList_Fee); //白名单费率
            whilteListFeeItem.setInfoEditable(false);
            whilteListFeeItem.setInfoHint("请选择");
            whilteListFeeItem.setInfoRightMargin(ConvertUtils.dp2px(40));
            whilteListFeeItem.setMoreClicked(true);
            whilteListFeeItem.setName("白名单费率");
            settingItems.add(whilteListFeeItem);
            disCountItem = (SettingItem) findViewById(R.id.Discount_Fee); //活动折扣
            disCountItem.setInfoEditable(false);
            disCountItem.setInfoHint("请选择");
            disCountItem.setInfoRightMargin(ConvertUtils.dp2px(40));
            disCountItem.setMoreClicked(true);
            disCountItem.setName("活动折扣");
            settingItems.add(disCountItem);
            ContactChooseItem = (SettingItem) findViewById(R.id.Choose_Contact);//设备维护联系人
            ContactChooseItem.setInfoEditable(false);
            ContactChooseItem.setInfoHint("请选择");
            ContactChooseItem.setInfoRightMargin(ConvertUtils.dp2px(40));
            ContactChooseItem.setMoreClicked(true);
            ContactChooseItem.setName("设备维护联系人");
            settingItems.add(ContactChooseItem);

            // Area and street are copied into the bean as well as shown, because save reads the
            // bean. The name is only shown here.
            if (null != mGroupInfo) {
                String groupArea = mGroupInfo.getArea();
                if (groupArea != null){
                    mChargeGroupBean.groupArea = groupArea;
                    groupAreaItem.setInfo(mChargeGroupBean.groupArea);
                }
                String groupStree = mGroupInfo.getAddress();
                if (groupStree != null){
                    mChargeGroupBean.groupStreet = groupStree;
                    groupStreetItem.setInfo(mChargeGroupBean.groupStreet);
                }
                String groupName = mGroupInfo.getName();
                groupNameItem.setInfo(groupName);
                ContactsList[] contactsLists = mGroupInfo.getContactsLists();
                // Only the first contact is used; any further entries in the array are ignored.
                if (contactsLists != null && contactsLists.length > 0) {
                    PMNameItem.setInfo(contactsLists[0].getContactsName());
                    PMPhoneItem.setInfo(contactsLists[0].getContactsPhone());
                    mChargeGroupBean.groupContactName = contactsLists[0].getContactsName();
                    mChargeGroupBean.groupContactPhone = contactsLists[0].getContactsPhone();
                }
                //分组联系人
                MaintainList[] maintainLists = mGroupInfo.getMaintainLists();
                mContactDatas.clear();
                for (MaintainList m : maintainLists) {
                    ContactItem contactItem = new ContactItem(m.getMaintainName(), m.getMaintainPhone(),m.getUserId());
                    mContactDatas.add(contactItem);
                }
            }
            // Edit mode fetches the site's price and fee settings from the server; the rows filled
            // from the parcel above stay as they are.
            if (modifyNodeId > 0) {
                initTitleBar(R.string.modify_group_manager);
                setFeeItem.setVisibility(View.VISIBLE);
                requestSitData();
            }
            else {
                initTitleBar(R.string.add_group_manager);
            }
        }
        // The contact list and its adapter are set up in both modes. initDatas must run after
        // settingItems has been filled, because it styles the labels from that list.
        mInvitePersonListView = (ListView) findViewById(R.id.list_invite_persons);
        mContactAdapter = new ContactAdapter();
        mInvitePersonListView.setAdapter(mContactAdapter);
        initDatas();
        initJsonData();
        // The save button checks only that a name was entered, then hands over to onSaveClick,
        // which does the full validation for the active mode.
        setTitleNextBtnClickListener("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != groupNameItem.getInfo() && !groupNameItem.getInfo().isEmpty()) {
                    onSaveClick();
                }
                else {
                    Log.d(Tag,"");
                    showTextToast("请输入充电站点名!");
                }
            }
        });
        // Opens the area picker at the place matching the row's current text, if any part of that
        // text is found in the picker data.
        groupAreaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView(groupAreaItem.getInfo());
            }
        });
        // The current contacts go out under the "contacts" key only when there are some, and the
        // picker returns its choice under the same key to onActivityResult. The cast to
        // Serializable relies on mContactDatas being an ArrayList.
        ContactChooseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TerminalGroupAddNodeActivity.this,ContactPickActivity.class);
                if(!mContactDatas.isEmpty()){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("contacts",(Serializable) mContactDatas);
                    intent.putExtras(bundle);
                }
                intent.putExtra("userId",userId);
                intent.putExtra("merchantId",merchantId);
                Log.d(Tag,"merchantId " + merchantId + " userId " + userId );
                startActivityForResult(intent, INTENT_ContactChooseItem);
            }
        });

        //charge start
        setFeeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"setFeeItem");
                jumpToChargeFlActivity(false,true);
            }
        });
        whilteListFeeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"whilteListFeeItem");
                jumpToChargeFlActivity(true,true);
            }
        });
        disCountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(Tag,"disCountItem");
                jumpToDiscountActivity();
            }
        });


        //charge end
        setTitleBackBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Null whenever no receiver is registered. The register and unregister helpers rely on this so
     * that at most one registration exists at a time.
     */
    private  FeeUpdateReceiver feeUpdateReceiver = null;
    public final static String ACTION_FEE_UPDATE = "FeeUpdateAction";
    /**
     * A second channel for fee results: while a fee or discount page is open, the page can
     * broadcast ACTION_FEE_UPDATE with "type" and "jsonData", handled exactly like an activity
     * result. Types 1, 2 and 3 map to normal fee, white list and discount in dealFeeIntentData;
     * any other type, or an intent without "type", is ignored.
     */
    class FeeUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equalsIgnoreCase(ACTION_FEE_UPDATE) &&
                    intent.hasExtra("type"))
            {
                int result = intent.getIntExtra("type" , 0);
                String jsonData = intent.getStringExtra("jsonData");
                LogHelper.d("result " + result );
                switch (result) {
                    case 1:
                        dealFeeIntentData(jsonData,1);
                        break;
                    case 2:
                        dealFeeIntentData(jsonData,2);
                        break;
                    case 3:
                        dealFeeIntentData(jsonData,3);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    /**
     * Called each time a fee or discount page is opened. On API 33 and later the receiver is
     * registered as not exported, so only broadcasts from inside this app reach it; older versions
     * use the plain overload, which has no such flag.
     */
    private void resistFeeUpdateBroadcast() {
        if (feeUpdateReceiver == null)
        {
            feeUpdateReceiver = new FeeUpdateReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_FEE_UPDATE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(feeUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(feeUpdateReceiver, filter);
            }
        }
    }
    /**
     * Called from onActivityResult, onBackPressed and onDestroy. Nulling the field makes repeat
     * calls do nothing, which matters because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private void unregisterFeeBroadcast() {
        if(feeUpdateReceiver != null) {
            unregisterReceiver(feeUpdateReceiver);
            feeUpdateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that this runs only once. The result and finish are posted
        // to run 10 ms later instead of inside onResume.
        if(jumpFee){
            jumpFee = false;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent data = new Intent();
                    data.putExtra("refresh", true);
                    setResult(RESULT_OK, data);
                    finish();
                }
            },10);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK; the "refresh" extra carries whether a save succeeded, so
        // the caller decides from that extra and not from the result code.
        Intent data = new Intent();
        Log.d(Tag,"onBackPressed backNeedFresh" + backNeedFresh);
        data.putExtra("refresh", backNeedFresh);
        setResult(RESULT_OK, data);
        finish();
        unregisterFeeBroadcast();
    }

    private void requestSitData()
    {
        // Only an existing site has fee data to load.
        if (this.modifyNodeId <= 0)
            return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("userId", MemoryUserInfo.userid);
        // The site id travels in the URL.
        String url = HttpUtil.getSiteGetDataUrl(this.modifyNodeId);
        LogHelper.d("url: "+ url);
        showProgressDialog();
        NetWorkManager.post(url, null, new NetWorkManager.NetWorkCallBack() {
            @Override
            public void onSuccess(int code, Header[] headers, byte[] body) {
                hideProgressDialog();
                try {
                    String result = new String(body);
                    LogHelper.d(result);
                    // The reply must be JSON with a "resultCode"; only "SUCCESS" fills the form. A
                    // parse error or a missing key is caught below, so the form simply stays as it
                    // was.
                    JSONObject resultJson = new JSONObject(result);
                    String resultCode = resultJson.getString("resultCode");
                    if (TextUtils.equals(resultCode, "SUCCESS")) {
                        ChargeSitFeeDataRootClass manager = new ChargeSitFeeDataRootClass(resultJson);
                        if (manager.getData() != null) {
                            if (manager.getData().getElectricFee() != null) {
                                // Server amounts are in hundredths: a fee of 125 is shown as
                                // "1.25" in the settlement price row. Zero or less leaves the row
                                // empty, but the raw value is still kept in the bean.
                                mChargeGroupBean.sitFeeData.mount = manager.getData().getElectricFee().getFee();
                                if (mChargeGroupBean.sitFeeData.mount > 0) {
                                    String electrixFee = getFloatDecimal((double) mChargeGroupBean.sitFeeData.mount);
                                    PMEVItem.setInfo(electrixFee);
                                }
                            }
                            if (manager.getData().getFeeVo() != null) {
                                ChargeSitFeeDataFeeVo feeVo = manager.getData().getFeeVo();
                                if (feeVo.getName() != null)
                                    mChargeGroupBean.sitFeeData.commonFeeName = feeVo.getName();
                                boolean hasCommonFee = false;
                                // An id above zero means a normal fee is assigned; only then does
                                // the fee row show a name and a detail line.
                                if (feeVo.getId() > 0) {
                                    hasCommonFee = true;
                                    mChargeGroupBean.sitFeeData.commonFeeId = feeVo.getId();
                                }
                                if (feeVo.getStartPrice() > 0) {
                                    String startPrice = getFloatDecimal((double)feeVo.getStartPrice());
                                    mChargeGroupBean.sitFeeData.startPrice = startPrice;
                                }
                                // The user price is the first unit price plus the service amount,
                                // both in hundredths: 80 and 20 give 100, shown as "1.00". Only
                                // the first entry of the unit price list is used.
                                int userPay = 0;
                                if (feeVo.getUnivalentList() != null && feeVo.getUnivalentList().length> 0) {
                                    userPay = feeVo.getUnivalentList()[0].getUnivalent();
                                }
                                if (feeVo.getChargingFeeServiceAmount() != null) {
                                    userPay += feeVo.getChargingFeeServiceAmount().getAmount();
                                }
                                if (userPay > 0) {
                                    String userPayString = getFloatDecimal((double)userPay);
                                    mChargeGroupBean.sitFeeData.userPayItemPirce = userPayString;
                                }
                                if(hasCommonFee) {
                                    setFeeItem.setInfo(mChargeGroupBean.sitFeeData.commonFeeName);
                                    // The row grows to fit its detail line: the measured text
                                    // height plus 45 dp, the same formula dealFeeIntentData uses.
                                    String subDetail = mChargeGroupBean.sitFeeData.userPayItemPirce + "元/度,单次最低消费"+ mChargeGroupBean.sitFeeData.startPrice +"元";
                                    setFeeItem.setmSubDetailText(subDetail);
                                    int measureheight = getMesuredHeight(setFeeItem.getmSubDetailText(),200);
                                    ViewGroup.LayoutParams layoutParams = setFeeItem.getLayoutParams();
                                    layoutParams.height = measureheight + ConvertUtils.dp2px(45);
                                    setFeeItem.setLayoutParams(layoutParams);
                                }
                            }
                            // The white-list fees are split into parallel id and name arrays,
                            // which jumpToChargeFlActivity later sends back to the page. The names
                            // are joined with commas for the row, so ["A","B"] shows as "A,B".
                            if (manager.getData().getWhiteFees() != null) {
                                ChargeSitFeeDataWhiteFee[] fees = manager.getData().getWhiteFees();
                                int[] Ids = new int[fees.length];
                                String[] Names = new String[fees.length];
                                int ii = 0;
                                for (ChargeSitFeeDataWhiteFee fee : fees) {
                                    Ids[ii] = fee.getId();
                                    Names[ii] = fee.getName();
                                    ii++;
                                }
                                mChargeGroupBean.sitFeeData.whiteFeeIds = Ids;
                                mChargeGroupBean.sitFeeData.whiteFeeNames = Names;
                                if (mChargeGroupBean.sitFeeData.whiteFeeNames != null && mChargeGroupBean.sitFeeData.whiteFeeNames.length > 0) {
                                    StringBuffer strBuffer = new StringBuffer();
                                    int lenth = mChargeGroupBean.sitFeeData.whiteFeeNames.length;
                                    for (int i = 0; i < lenth; i++) {
                                        strBuffer.append(mChargeGroupBean.sitFeeData.whiteFeeNames[i]);
                                        if (i != lenth - 1) {
                                            strBuffer.append(",");
                                        }
                                    }
                                    whilteListFeeItem.setInfo(strBuffer.toString());

                                }
                            }
                            // A discount is taken only when its id is above zero. When the name is
                            // empty or the literal text "null", the label is built from the
                            // discount value instead: 8 becomes "8折".
                            if (manager.getData().getDiscountVo() != null) {
                                ChargeSitFeeDataDiscountVo discountVo = manager.getData().getDiscountVo();
                                if (discountVo.getId() > 0) {
                                    mChargeGroupBean.sitFeeData.discountId = discountVo.getId();
                                    mChargeGroupBean.sitFeeData.discountBeginDate = discountVo.getBeginTime();
                                    mChargeGroupBean.sitFeeData.discountEndDate = discountVo.getEndTime();
                                    mChargeGroupBean.sitFeeData.discountInfo = discountVo.getName();
                                    if ((TextUtils.isEmpty(discountVo.getName()) || discountVo.getName().equals("null")) && discountVo.getDiscount() >= 0){
                                        String disNamne = discountVo.getDiscount() + "折";
                                        mChargeGroupBean.sitFeeData.discountInfo = disNamne;
                                    }
                                    if (!TextUtils.isEmpty(mChargeGroupBean.sitFeeData.discountInfo)) {
                                        disCountItem.setInfo(mChargeGroupBean.sitFeeData.discountInfo);
                                    }
                                    // The date line and the taller row are set only when a start
                                    // date is present.
                                    if (!TextUtils.isEmpty(mChargeGroupBean.sitFeeData.discountBeginDate)) {
                                        String subDetail = "活动时间" + mChargeGroupBean.sitFeeData.discountBeginDate + "至" +mChargeGroupBean.sitFeeData.discountEndDate;
                                        disCountItem.setmSubDetailText(subDetail);
                                        int measureheight = getMesuredHeight(disCountItem.getmSubDetailText(),200);
                                        ViewGroup.LayoutParams layoutParams = disCountItem.getLayoutParams();
                                        layoutParams.height = measureheight + ConvertUtils.dp2px(45);
                                        disCountItem.setLayoutParams(layoutParams);
                                    }
                                }
                            }
                        }
                        LogHelper.d("data " + manager.getResultMessage());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A failed request only hides the progress dialog; the form keeps what the parcel
            // preload put in it.
            @Override
            public void onFail(int code, Header[] headers, byte[] body, Throwable error) {
                hideProgressDialog();
                LogHelper.d("onFail " + code);
            }
        });
    }
    /**
     * Server amounts are in hundredths of a yuan. This divides by 100 and prints two decimals, so
     * 150 gives "1.50" and 5 gives "0.05". String.format uses Locale.US, so the decimal mark is
     * always a dot.
     */
    private String getFloatDecimal(Double d){
        Double a = d /100 ;
        DecimalFormat df = new DecimalFormat("#.##");
        return String.format(Locale.US, "%.2f",a);
    }
    /**
     * Builds the discount page address. The query carries the token (t), user id (u), merchant id
     * or an empty string (g), the value from getAesUserInfo (user), the current discount id (cdid)
     * when one is set, and 1 or 0 for ipo depending on hasDisconutAuth. The page answers through
     * onActivityResult with request code 3 or through the broadcast.
     */
    private void jumpToDiscountActivity() {
        String userToken = MemoryUserInfo.token;
        String userId = MemoryUserInfo.userid;
        String enAdminKey = NetWorkManager.getAesUserInfo();
        String bussinesId = "";
        if (null != MemoryUserInfo.merchantInfo) {//运营商
            bussinesId = MemoryUserInfo.merchantInfo.getMerchantId();
        }

        String urlAddr = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/discountList/discountList?";
        StringBuilder sb = new StringBuilder(urlAddr);
        sb.append("&t=" + userToken);
        sb.append("&u=" + userId);
        sb.append("&g=" + bussinesId);
        sb.append("&user=" + enAdminKey);
        sb.append("&cmd=1&s=discountList");
        if (mChargeGroupBean.sitFeeData.discountId > 0) {
            sb.append("&cdid=" + mChargeGroupBean.sitFeeData.discountId);
        }
        if (MemoryUserInfo.hasDisconutAuth) {
            sb.append("&ipo=1");
        } else {
            sb.append("&ipo=0");
        }
        // the full address carries the token, so only the page address is logged
        Log.d("webdebug", "H5 请求地址：" + urlAddr);
        Intent intent = new Intent(this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", sb.toString());
        intent.putExtra("CommonWebViewActivity.TYPE",
                "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivityForResult(intent, INTENT_START_WEB_Discount);
        // The receiver is registered as the page opens and removed in onActivityResult when the
        // page returns, so fee broadcasts are handled only while a page is open.
        resistFeeUpdateBroadcast();
    }
    /**
     * Builds the fee list page address with the same credential parameters as the discount page.
     * With isWhitelist the page gets cfm=2&ofm=2 and the current white-list ids joined by ";" (ids
     * 4 and 9 give "wcfids=4;9"); otherwise it gets cfm=1&ofm=1 and the current fee id. When
     * isGroupManager is false, only the common parameters are sent.
     */
    private void jumpToChargeFlActivity(boolean isWhitelist,boolean isGroupManager) {
        String userToken = MemoryUserInfo.token;
        String userId = MemoryUserInfo.userid;
        String enAdminKey = NetWorkManager.getAesUserInfo();
        String bussinesId = "";
        if (null != MemoryUserInfo.merchantInfo) {//运营商
            bussinesId = MemoryUserInfo.merchantInfo.getMerchantId();
        }

        String urlAddr = GlobalHostUtils.getAppH5ManagerHost(HttpUtil.hostType) + "/pages/unitPriceListPage/unitPriceListPage?";
        StringBuilder sb = new StringBuilder(urlAddr);
        sb.append("&t=" + userToken);
        sb.append("&u=" + userId);
        sb.append("&g=" + bussinesId);
        sb.append("&s=unitPriceListPage");
        sb.append("&user=" + enAdminKey);
        if (isGroupManager) {
            if (MemoryUserInfo.hasFeeAuth)
            {
                sb.append("&ipo=1");
            }
            else
            {
                sb.append("&ipo=0");
            }
            if(isWhitelist) {
                sb.append("&cfm=2&ofm=2");
                StringBuffer strBuffer = new StringBuffer();
                if (mChargeGroupBean.sitFeeData.whiteFeeIds != null && mChargeGroupBean.sitFeeData.whiteFeeIds.length > 0) {
                    int length = mChargeGroupBean.sitFeeData.whiteFeeIds.length;
                    for (int i = 0; i < length; i++) {
                        strBuffer.append(String.valueOf(mChargeGroupBean.sitFeeData.whiteFeeIds[i]));
                        if (i != length - 1) {
                            strBuffer.append(";");
                        }
                    }
                    sb.append("&wcfids="+strBuffer.toString());
                }
            }else {
                sb.append("&cfm=1&ofm=1");
                if (mChargeGroupBean.sitFeeData.commonFeeId > 0) {
                    sb.append("&cfid=" + mChargeGroupBean.sitFeeData.commonFeeId);
                }
            }
        }
        // the full address carries the token, so only the page address is logged
        Log.d("webdebug", "H5 请求地址：" + urlAddr);
        Intent intent = new Intent(this, BaseUseWebViewActivity.class);
        intent.putExtra("CommonWebViewActivity.URL", sb.toString());
        intent.putExtra("CommonWebViewActivity.TYPE",
                "charge_manage");
        intent.putExtra("CommonWebViewActivity.FULLSCREEN", true);
        intent.putExtra("CommonWebViewActivity.UseCache", false);
        startActivityForResult(intent, INTENT_START_WEB_FEE);
        resistFeeUpdateBroadcast();
    }

    /**
     * Operator mode only swaps in plain labels, with no "*". Site mode colours each starred label
     * red from the star to its end; for "所在地区 *" only the final " *" turns red. Labels without a
     * star keep their plain style.
     */
    private void initDatas() {
        if (isOfficer) {
            groupNameItem.setName("分组名");
            PMNameItem.setName("负责人姓名");
            PMPhoneItem.setName("负责人电话");
            ContactChooseItem.setName("设备维护联系人");
        }
        else {
            for (SettingItem item :settingItems) {
                String txt = item.getName();
                if (txt != null) {
                    SpannableString msp = new SpannableString(txt);
                    int iStr = txt.indexOf("*");
                    if (iStr >= 0) {
                        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), iStr, msp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        item.setName(msp);
                    }
                }
            }
        }
    }

    /**
     * Reads mContactDatas directly and keeps no copy, so the list and the screen agree only after
     * notifyDataSetChanged.
     */
    class ContactAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return mContactDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mContactDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; the adapter is looked up by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: the delete listener is attached once, when the view is
            // inflated. It reads the position from the button tag, which each bind refreshes
            // further down, so a recycled view removes the contact it currently shows.
            ViewHolder holder = null;
            if(convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_invite_guest_contact, parent,false);
                holder = new ViewHolder();
                holder.del = convertView.findViewById(R.id.btn_invite_del);
                holder.name = convertView.findViewById(R.id.invite_name);
                holder.phoneNumber = convertView.findViewById(R.id.invite_phone_number);
                convertView.setTag(holder);
                holder.del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = (int)v.getTag();
                        mContactDatas.remove(position);
                        mContactAdapter.notifyDataSetChanged();
                    }
                });
            }else {
                holder = (ViewHolder) convertView.getTag();
            }
            ContactItem item = mContactDatas.get(position);
            holder.name.setText(item.name);
            holder.phoneNumber.setText(item.contact);
            holder.del.setTag(new Integer(position));

            return convertView;
        }
        class ViewHolder{
            ImageView del;
            TextView name;
            TextView phoneNumber;
        }
    }

    /**
     * On success the screen returns RESULT_OK with refresh=true and closes. On failure it only
     * logs and stays open, so the user can correct the form and save again.
     */
    private void saveFinish(boolean ifIRefresh)
    {
        backNeedFresh = ifIRefresh;
        if (ifIRefresh) {
            Intent data = new Intent();
            data.putExtra("refresh", true);
            setResult(RESULT_OK, data);
            finish();
        }
        else {
            LogHelper.d("操作失败！");
            MyLog.d("log","saveFinish 操作失败！");

        }
    }
    /**
     * Operator mode validates the three trimmed fields in order, name, person, phone, then the
     * phone format, and shows one message for the first problem. Site mode runs checkContentValid
     * and builds the request from mChargeGroupBean, adding the contacts' ids as strings when there
     * are any. Every request path shows the progress dialog, which the handler hides when the
     * reply arrives.
     */
    private void onSaveClick()
    {
        if (isOfficer)
        {
            String name = groupNameItem.getInfo().trim();
            String pmName = PMNameItem.getInfo().trim();
            String pmPhone = PMPhoneItem.getInfo().trim();
            if (name.isEmpty()) {
                showTextToast("请填写站点名称！");
                return;
            }
            if (pmName.isEmpty())
            {
                showTextToast("请填写负责人姓名！");
                return;
            }
            if (pmPhone.isEmpty())
            {
                showTextToast("请填写负责人电话！");
                return;
            }
            if (!UtilHelper.isPhone(pmPhone))
            {
                showTextToast("负责人电话格式错误！");
                return;
            }
            Log.d(Tag,"运营商添加分组" + name);
            // Operator creation sends only the name, the person and the phone; its reply is parsed
            // like a site add because it uses MSG_ADD_GROUP.
            String url = HttpUtil.getChargeMerchantAddUrl(name, pmName,pmPhone);
            showProgressDialog();
            BasicHttpDownloader.getInstance().getResultFromUrlWithSession(url, handler, MSG_ADD_GROUP);
        }
        else {
            if (this.modifyNodeId > 0)
            {
                String nodeName = groupNameItem.getInfo().trim();
                String nodeMasterName = PMNameItem.getInfo().trim();
                String masterPhone = PMPhoneItem.getInfo().trim();
                if (!checkContentValid()) {
                    return;
                }
                String url ;
                ArrayList<String> IdList = null;
                if(mContactDatas != null && !mContactDatas.isEmpty()) {
                    IdList = new ArrayList<>();
                    for(ContactItem item:mContactDatas){
                        IdList.add(Integer.toString(item.id));
                    }
                }
                // The edit request sends the site id, the contact ids (null when none are picked)
                // and the whole bean, including the fee data loaded by requestSitData or chosen on
                // the fee pages.
                url = HttpUtil.getChargeGroupEditUrl(modifyNodeId,IdList,mChargeGroupBean);
                LogHelper.d("url " + url);
                showProgressDialog();
                BasicHttpDownloader.getInstance().getResultFromUrlWithSession(url, handler, MSG_RENAME_GROUP);
            }
            else{
                // A new site needs a parent node; without the "parentNodeId" extra the save stops
                // here with a message.
                if(parentNodeId < 0){
                    showTextToast("父节点Id为空！");
                    return;
                }
                String mname = groupNameItem.getInfo();
                String sqlxName = PMNameItem.getInfo();
                String sqlxphone = PMPhoneItem.getInfo();
                if (!checkContentValid()) {
                    return;
                }
                String url ;
                ArrayList<String> contactIdList = null;
                if(mContactDatas != null && !mContactDatas.isEmpty()) {
                    contactIdList = new ArrayList<>();
                    for(ContactItem item:mContactDatas){
                        contactIdList.add(Integer.toString(item.id));
                    }
                }
                LogHelper.d("mChargeGroupBean " + mChargeGroupBean.groupContactName);
                // The parent id, the constant 2, the contact ids (null when none are picked) and
                // the bean are passed to HttpUtil to build the add URL.
                url = HttpUtil.getChargeGroupAddUrl(parentNodeId,2,contactIdList,mChargeGroupBean);
                showProgressDialog();
                BasicHttpDownloader.getInstance().getResultFromUrlWithSession(url, handler, MSG_ADD_GROUP);
            }
        }
    }
    /**
     * Looks up the focused view again by its id and hides the soft keyboard only when that view is
     * an EditText. Any exception is printed and ignored, so a failure here never blocks the
     * message that follows it.
     */
    public void hideKeyBoard(){
        try {
            View view = getWindow().getDecorView().findFocus();
            if (view != null) {
                View v = this.findViewById(view.getId());
                if (v instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies one starred row into the bean, choosing the field by label prefix. Empty rows and the
     * bare prompt "请选择" are skipped, so an emptied row keeps its last stored value. A phone is
     * stored only once UtilHelper.isPhone accepts it.
     */
    private void checkAndSaveItemContent(SettingItem item){
        String mItemText = item.getName();
        String msgstr = item.getInfo().trim();
        if (!TextUtils.isEmpty(mItemText) ) {
            int iStr = mItemText.indexOf("*");
            if (iStr >= 0) {
                if (TextUtils.isEmpty(msgstr) || msgstr.equals("请选择")) {
                    mItemText = mItemText.substring(0, iStr);
                    LogHelper.d("empty");
                }
                 else {
                    if (mItemText.startsWith("物业负责人电话")) {
                        if (UtilHelper.isPhone(msgstr)) {
                            mChargeGroupBean.groupContactPhone = msgstr;
                        }
                    } else if (mItemText.startsWith("充电站点名")) {
                        mChargeGroupBean.groupName = msgstr;
                    } else if (mItemText.startsWith("所在地区")) {
                        mChargeGroupBean.groupArea = msgstr;
                    }else if (mItemText.startsWith("详细地址")) {
                        mChargeGroupBean.groupStreet = msgstr;
                    }else if (mItemText.startsWith("物业负责人姓名")) {
                        mChargeGroupBean.groupContactName = msgstr;
                    }else if (mItemText.startsWith("物业结算电价")) {
                        try {

                            // Text that is not a number yet, such as "1.", throws and is ignored
                            // below, so typing a price does not disturb the stored value until it
                            // parses.
                            Float ef = new Float(msgstr);
                            if (ef >= 0 && ef <= 2.0f) {
                                // The price is stored in hundredths, matching what getFloatDecimal
                                // divides back out: "1.25" becomes 125. Values outside 0 to 2 are
                                // not stored, and the value is rounded to the nearest hundredth.
                                int value = Math.round(ef * 100);
                                mChargeGroupBean.sitFeeData.mount  = value;
                            }
                        }
                        catch (Exception ex)
                        {
                            // not a number yet, keep the previous value
                        }

                    }

                }
            }
        }
    }
    /**
     * Walks settingItems in display order and stops at the first problem, so one message appears
     * per save. A bad phone and a bad price show their own messages; an empty required row shows
     * "请填写" followed by the label up to the star, so "所在地区 *" gives "请填写所在地区 ！".
     */
    private boolean checkContentValid()
    {
        boolean itemCheckok = true;
        for (SettingItem item :settingItems) {
            String mItemText = item.getName();
            String msgstr = item.getInfo().trim();
            if (!TextUtils.isEmpty(mItemText) ) {
                int iStr = mItemText.indexOf("*");
                if (iStr >= 0) {
                    // The label is cut before the star so the message below names the row without
                    // it.
                    if (TextUtils.isEmpty(msgstr) || msgstr.equals("请选择")) {
                        mItemText = mItemText.substring(0, iStr);
                        itemCheckok = false;
                    }
                    else {
                        if (mItemText.startsWith("物业负责人电话")) {
                            if (!UtilHelper.isPhone(msgstr)) {
                                hideKeyBoard();
                                showTextToast("负责人电话格式错误！");
                                itemCheckok = false;
                                break;
                            }
                        } else if (mItemText.startsWith("物业结算电价")) {
                            try {
                                // "2.5" fails the range check, and text that is not a number, such
                                // as "abc", throws NumberFormatException; both end in the same 0
                                // to 2 message.
                                Float ef = new Float(msgstr);
                                if (!(ef >= 0 && ef <= 2.0f)) {
                                    itemCheckok = false;
                                    hideKeyBoard();
                                    showTextToast("物业结算电价范围，0-2");
                                    break;
                                }
                            }
                            catch (Exception ex)
                            {
                                hideKeyBoard();
                                showTextToast("物业结算电价范围，0-2");
                                itemCheckok = false;
                                break;
                            }

                        }
                    }
                    // Reached only for an empty required row, because the phone and price failures
                    // leave the loop through break before getting here.
                    if (!itemCheckok)
                    {
                        hideKeyBoard();
                        showTextToast("请填写" + mItemText  + "！");
                        break;
                    }
                }
            }
        }
        return itemCheckok;
    }

    /**
     * A new picker is built each time. The chosen top-level, city and area names are joined with
     * no separator, shown in the area row and written to the bean through checkAndSaveItemContent,
     * which stores them because the area label is starred.
     */
    private void showPickerView(String cityName ) {// 弹出选择器
        hideKeyBoard();
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String city = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(option2)
                        + options3Items.get(options1).get(option2).get(options3);
                groupAreaItem.setInfo(city);
                checkAndSaveItemContent(groupAreaItem);
            }
        }).setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        // When any part of the current text matches, the picker opens on the matching entries
        // instead of the first ones.
        if (!TextUtils.isEmpty(cityName)) {
            if (setPickViewSelection(cityName)) {
                pvOptions.setSelectOptions(options1ItemsIndex, options2ItemsIndex,options3ItemsIndex);
            }
        }
        pvOptions.show();
    }
    /**
     * Finds picker indexes by checking, level by level, whether each entry's text appears anywhere
     * in cityName; the first entry found wins. A city list whose only entry is empty is chosen
     * directly, and empty areas are skipped. The result is true whenever a top-level entry
     * matches, even if a deeper level falls back to index 0.
     */
    private boolean setPickViewSelection(String cityName) {
        boolean detailFinded = false;
        options1ItemsIndex = 0;
        options2ItemsIndex = 0;
        options3ItemsIndex = 0;
        if (!TextUtils.isEmpty(cityName)) {
            int index1 = -1;
            int size = options1Items.size();
            for (int i = 0; i < size; i++) {
                String str = options1Items.get(i).getPickerViewText();
                if (!TextUtils.isEmpty(str)) {
                    int pos = cityName.indexOf(str);
                    if (pos >= 0) {
                        index1 = i;
                        break;
                    }
                }
            }
            if (index1 >= 0) {
                options1ItemsIndex = index1;
                ArrayList<String> strs1 = options2Items.get(index1);
                int index2 = -1;
                size = strs1.size();
                for (int i = 0; i < size; i++) {
                    String str = strs1.get(i);
                    if (!TextUtils.isEmpty(str)) {
                        int pos = cityName.indexOf(str);
                        if (pos >= 0) {
                            index2 = i;
                            break;
                        }
                    }
                    else {
                        if (size == 1 ) {// 唯一的空项直接选中
                            index2 = 0;
                            break;
                        }
                    }
                }
                if (index2 >= 0) {
                    options2ItemsIndex = index2;
                    int index3 = -1;
                    ArrayList<String> strs2 = options3Items.get(index1).get(index2);
                    size = strs2.size();
                    for (int i = 0; i < size; i++) {
                        String str = strs2.get(i);
                        if (!TextUtils.isEmpty(str)) {
                            int pos = cityName.indexOf(str);
                            if (pos >= 0) {
                                index3 = i;
                                break;
                            }
                        }
                    }
                    if (index3 >= 0) {
                        options3ItemsIndex = index3;
                        detailFinded = true;
                    }
                    else {
                        // No area matched, but the first two levels did, so the selection still
                        // applies with the area left at index 0.
                        detailFinded = true;
                    }
                }
                else {//第二级没有，可能第一级的子
                    detailFinded = true;
                }
            }
        }
        return detailFinded;
    }

    /**
     * Reads "province.json" and flattens it into the three parallel picker lists. A city without
     * areas gets a single empty area, so every third-level list has at least one entry and picker
     * indexes always point at something.
     */
    private void initJsonData() {
        String jsonStr = new GetJsonDataUtil().getJson(this,"province.json");
        ArrayList<CityJsonBean> jsonBean = parseData(jsonStr);
        options1Items = jsonBean;
        for (int i = 0; i < jsonBean.size(); i++) {
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> province_AreaList = new ArrayList<>();
            for (int j = 0; j < jsonBean.get(i).getCityList().size(); j++) {
                String cityName = jsonBean.get(i).getCityList().get(j).getName();
                cityList.add(cityName);
                ArrayList<String> city_AreaList = new ArrayList<>();
                if (jsonBean.get(i).getCityList().get(j).getArea() != null && jsonBean.get(i).getCityList().get(j).getArea().size() != 0) {
                    city_AreaList.addAll(jsonBean.get(i).getCityList().get(j).getArea());
                } else {
                    city_AreaList.add("");
                }
                province_AreaList.add(city_AreaList);
            }
            options2Items.add(cityList);
            options3Items.add(province_AreaList);
        }
    }
    /**
     * Each array element is mapped to a CityJsonBean with Gson. If parsing throws, the entries
     * read so far are returned and the rest are dropped; invalid JSON yields an empty list and an
     * empty picker.
     */
    public ArrayList<CityJsonBean> parseData(String result) {
        ArrayList<CityJsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                CityJsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), CityJsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }
    /**
     * Applies a page's answer to the bean and the matching row. Type 1 sets or clears the normal
     * fee, type 2 replaces the white list, type 3 sets or clears the discount. Prices arrive here
     * as ready-made text and are stored as given, unlike the server values in hundredths handled
     * by requestSitData.
     */
    private void dealFeeIntentData(String jsonData,int typeId){
        if(jsonData == null) {
            LogHelper.d("jsonData == null");
            return;
        }
        if (typeId == 1) {
            if (mChargeGroupBean.sitFeeData == null) {
                mChargeGroupBean.sitFeeData  = new SitFeeData();
            }
            try {
                JSONObject jobject = new JSONObject(jsonData);
                int fid = jobject.optInt("id");
                // An id of zero or less means the user cleared the choice: the fee fields are
                // reset, the hint comes back and the row returns to the plain 45 dp height.
                if (fid > 0) {
                    String name = jobject.optString("name");
                    String pirce = jobject.optString("userPayItemPirce");
                    String startPriceText = jobject.optString("startPrice");
                    mChargeGroupBean.sitFeeData.userPayItemPirce = pirce;
                    mChargeGroupBean.sitFeeData.startPrice = startPriceText;
                    mChargeGroupBean.sitFeeData.commonFeeId = fid;
                    mChargeGroupBean.sitFeeData.commonFeeName = name;

                    setFeeItem.setInfo(name);
                    String subDetail = pirce + "元/度,单次最低消费" + startPriceText + "元";
                    setFeeItem.setmSubDetailText(subDetail);
                    int measureheight = getMesuredHeight(setFeeItem.getmSubDetailText(), 200);
                    ViewGroup.LayoutParams layoutParams = setFeeItem.getLayoutParams();
                    layoutParams.height = measureheight + ConvertUtils.dp2px(45);
                    setFeeItem.setLayoutParams(layoutParams);

                } else {
                    mChargeGroupBean.sitFeeData.userPayItemPirce = null;
                    mChargeGroupBean.sitFeeData.startPrice = null;
                    mChargeGroupBean.sitFeeData.commonFeeId = -1;
                    mChargeGroupBean.sitFeeData.commonFeeName = null;
                    setFeeItem.setInfoHint("请选择");
                    setFeeItem.setmSubDetailText("");
                    ViewGroup.LayoutParams layoutParams = setFeeItem.getLayoutParams();
                    layoutParams.height = ConvertUtils.dp2px(45);
                    setFeeItem.setLayoutParams(layoutParams);
                }
            } catch (Exception es) {
                es.printStackTrace();
            }

        } else if (typeId == 2)//白名单费率
        {

            if (mChargeGroupBean.sitFeeData == null) {
                mChargeGroupBean.sitFeeData  = new SitFeeData();
            }
            try {
                int[] ids = null;
                String[] names = null;
                JSONObject jobject = new JSONObject(jsonData);
                JSONArray jsonArray = jobject.optJSONArray("ids");
                // Both arrays are cleared before parsing, so a key absent from the answer, or a
                // parse error partway through, leaves the white list empty rather than stale.
                mChargeGroupBean.sitFeeData.whiteFeeIds = null;
                mChargeGroupBean.sitFeeData.whiteFeeNames = null;
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        ids = new int[len];
                        for (int i = 0; i < len; i++) {
                            ids[i] = jsonArray.getInt(i);
                        }
                        mChargeGroupBean.sitFeeData.whiteFeeIds = ids;
                    }
                }
                jsonArray = jobject.optJSONArray("names");
                StringBuffer strBuffer = new StringBuffer();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        names = new String[len];
                        for (int i = 0; i < len; i++) {
                            names[i] = jsonArray.getString(i);
                            // Names are joined with commas as they are read, giving the same "A,B"
                            // text requestSitData shows.
                            strBuffer.append(names[i]);
                            if (i != len - 1) {
                                strBuffer.append(",");
                            }
                        }
                        mChargeGroupBean.sitFeeData.whiteFeeNames = names;
                    }
                }

                if (mChargeGroupBean.sitFeeData.whiteFeeNames != null && mChargeGroupBean.sitFeeData.whiteFeeNames.length > 0) {

                    whilteListFeeItem.setInfo(strBuffer.toString());
                } else {
                    whilteListFeeItem.setInfoHint("请选择");

                }
            } catch (Exception es) {
                es.printStackTrace();
            }
        }else if (typeId == 3)//折扣费率
        {
            try {
                JSONObject jobject = new JSONObject(jsonData);
                int id = jobject.optInt("id");
                // Name and dates are read with getString, so an answer without those keys throws
                // and the catch below stops here, with the id already stored.
                if (id > 0) {
                    mChargeGroupBean.sitFeeData.discountId = id;
                    mChargeGroupBean.sitFeeData.discountInfo = jobject.getString("name");
                    mChargeGroupBean.sitFeeData.discountBeginDate = jobject.getString("beginTime");
                    mChargeGroupBean.sitFeeData.discountEndDate = jobject.getString("endTime");
                    if (!TextUtils.isEmpty(mChargeGroupBean.sitFeeData.discountInfo)) {
                        disCountItem.setInfo(mChargeGroupBean.sitFeeData.discountInfo);
                    }
                    if(!TextUtils.isEmpty(mChargeGroupBean.sitFeeData.discountBeginDate)){
                        String subDetail = "活动时间" + mChargeGroupBean.sitFeeData.discountBeginDate + "至" +mChargeGroupBean.sitFeeData.discountEndDate;
                        disCountItem.setmSubDetailText(subDetail);
                        int measureheight = getMesuredHeight(disCountItem.getmSubDetailText(),200);
                        ViewGroup.LayoutParams layoutParams = disCountItem.getLayoutParams();
                        layoutParams.height = measureheight + ConvertUtils.dp2px(45);
                        disCountItem.setLayoutParams(layoutParams);
                    }else {
                        disCountItem.setInfoHint("请选择");
                        disCountItem.setmSubDetailText("");
                        ViewGroup.LayoutParams layoutParams = disCountItem.getLayoutParams();
                        layoutParams.height = ConvertUtils.dp2px(45);
                        disCountItem.setLayoutParams(layoutParams);
                    }
                } else {
                    mChargeGroupBean.sitFeeData.discountId = -1;
                    mChargeGroupBean.sitFeeData.discountBeginDate = null;
                    mChargeGroupBean.sitFeeData.discountEndDate = null;
                    disCountItem.setInfoHint("请选择");
                    disCountItem.setmSubDetailText("");
                    ViewGroup.LayoutParams layoutParams = disCountItem.getLayoutParams();
                    layoutParams.height = ConvertUtils.dp2px(45);
                    disCountItem.setLayoutParams(layoutParams);
                }
            }
            catch (Exception es) {
                es.printStackTrace();
            }
        }
    }
    /**
     * Any return from a started page removes the fee receiver first. A contact result replaces the
     * whole list, so returning no contacts clears it. A fee page result takes its type from
     * "businessType", while a discount result always uses type 3. A return with no data intent
     * changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        unregisterFeeBroadcast();
        if (requestCode == INTENT_ContactChooseItem && data != null)
        {
            mContactDatas.clear();
            ArrayList<ContactItem> chooseDatas = (ArrayList<ContactItem>) data.getSerializableExtra("contacts");
            if(chooseDatas != null && !chooseDatas.isEmpty()){
                mContactDatas.addAll(chooseDatas);
            }
            mContactAdapter.notifyDataSetChanged();
        }
        else if(requestCode == INTENT_START_WEB_FEE && data != null){
            int type = data.getIntExtra("businessType",0);
            String jsonData = data.getStringExtra("jsonData");
            LogHelper.d("INTENT_START_WEB_FEE " + type + "jsonData " + jsonData);
            dealFeeIntentData(jsonData,type);
            LogHelper.d("mSiteData parsed");
        }else if(INTENT_START_WEB_Discount == requestCode && data != null){
            String jsonData = data.getStringExtra("jsonData");
            LogHelper.d("INTENT_START_WEB_Discount jsonData " + jsonData);
            dealFeeIntentData(jsonData,INTENT_START_WEB_Discount);
        }
    }

    /**
     * Removes the fee receiver as well, in case the screen is destroyed while a page it opened
     * still has it registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mTerminalHelper) {
            mTerminalHelper.cancelAllHandlerMsg();
        }
        LogHelper.d("onDestroy");
        unregisterFeeBroadcast();
    }

    /**
     * Runs on the main thread, so the replies from BasicHttpDownloader can touch views directly.
     * The handler treats arg2 of 0 as a received reply whose text is in msg.obj, and any other
     * value as a network failure.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            hideProgressDialog();
            if (TerminalGroupAddNodeActivity.this == null)
                return;
            if (msg.arg2 == 0) {
                if (msg.arg1 == MSG_ADD_GROUP) {
                    // A null parse result means the reply could not be read and is reported as a
                    // failed add.
                    GroupInfoBean resultMsg = GroupInfoBeanParser.parseGroupInfoBean(msg.obj.toString(),null);
                    if (null == resultMsg) {

                        showTextToast(R.string.add_group_failed);
                        return;
                    }
                    // Code 0 is success, -2 sends the user back to login, and any other code shows
                    // the server's message while the form stays open for another try.
                    if (resultMsg.code == 0) {
                        if(resultMsg.obj != null){
                            Log.d(Tag,"新建分组成功");
                        }
                        // saveFinish(true) sets the result before the toast; the toast uses the
                        // application context, so it still shows after finish.
                        saveFinish(true);
                        showTextToast(R.string.add_group_success);
                    }else if( -2 == resultMsg.code){
                        //-2:登录异常
                        BaseApplication.getInstance().returnToLogin(TerminalGroupAddNodeActivity.this);
                    }
                    else {
                        showTextToast(resultMsg.msg);
                    }

                    return;
                } else if (msg.arg1 == MSG_RENAME_GROUP) {
                    BaseBean resultMsg = BaseBeanParser.parseBaseBean(msg.obj.toString());
                    if (null == resultMsg) {
                        showTextToast(R.string.rename_group_failed);
                        return;
                    }
                    if (resultMsg.code == 0) {
                        showTextToast(R.string.rename_group_success);
                        saveFinish(true);
                    }else if( -2 == resultMsg.code){
                        //-2:登录异常
                        BaseApplication.getInstance().returnToLogin(TerminalGroupAddNodeActivity.this);
                    }
                    else {
                        showTextToast(resultMsg.msg);
                    }
                    return;
                }
            } else {
                // When showNetWorkFailed returns false, nothing more is shown. When it returns
                // true, control falls through to the generic data failure tip, which also covers a
                // reply with an unknown arg1.
                if (!BaseApplication.getInstance().showNetWorkFailed(TerminalGroupAddNodeActivity.this)) {
                    return;
                }
            }
            BaseApplication.getInstance().showNetDataFailedTip(getApplicationContext());
        }
    };

    /**
     * Both overloads use the application context, so a toast can still be shown while the activity
     * is finishing.
     */
    private void showTextToast(String text) {
        Log.d(Tag,"showTextToast msg");
        ToastUtil.ShowMsg(getApplicationContext(),text,Toast.LENGTH_SHORT);
    }
    private void showTextToast(int text) {
        Log.d(Tag,"showTextToast resId");
        ToastUtil.ShowMsg(getApplicationContext(),getApplicationContext().getResources().getString(text),Toast.LENGTH_SHORT);
    }
    /**
     * Measures a detail text at a width of exactly the screen width minus 100 dp, with the second
     * argument used as an upper height bound in pixels; every caller passes 200. Callers add 45 dp
     * to the result to size the row.
     */
    private int getMesuredHeight(TextView tmpText, int maxLine) {
        int height = 0;

        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxLine,
                View.MeasureSpec.AT_MOST);
        int screenWidth = screenWidth();

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenWidth - ConvertUtils.dp2px(100),
                View.MeasureSpec.EXACTLY);
        tmpText.measure(widthMeasureSpec, heightMeasureSpec);
        height = tmpText.getMeasuredHeight();
        int width = tmpText.getMeasuredWidth();
        LogHelper.d("height " + height+ "width" + width );
        return height;
    }
    /**
     * 设置输入最大字符
     * @param num 最多输入字符数
     *
     */
    public void setEditTextMaxInput(int num, final EditText editText, final SettingItem settingItem){

        // onTextChanged sends every edit to checkAndSaveItemContent, so the bean follows the
        // typing. afterTextChanged enforces the length cap: with num 16, typing a seventeenth
        // character removes the character just before the cursor and puts the text back. For the
        // price row it also allows at most two decimals: "1.234" yields ".234", whose length 4
        // exceeds 3, so the last typed digit is removed. A text that starts with "." is not
        // checked, because the dot must be past index 0.
        editText.addTextChangedListener(new TextWatcher() {
            // Holds the sequence passed to beforeTextChanged; afterTextChanged reads its length
            // and text for both limits.
            private CharSequence temp; //监听前的文本
            private boolean isEdit=true; //是否在文字改变时被调用
            private int selectionStart ;
            private int selectionEnd ;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp=s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(settingItem != null ){
                    LogHelper.d("setFeeItem " + settingItem.getName() + " "+ settingItem.getInfo());
                    checkAndSaveItemContent(settingItem);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editText.getSelectionStart();
                selectionEnd = editText.getSelectionEnd();

                if (temp.length() > num) {
                    showTextToast("超过最大输入限制！");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editText.setText(s);
                    editText.setSelection(tempSelection);
                }
                if(settingItem != null && settingItem.getName().startsWith("物业结算电价")){
                    String strlocal = temp.toString();
                    int ij = strlocal.indexOf(".");
                    if(ij > 0){
                        String xiaoshu = strlocal.substring(ij);
                        LogHelper.d("xiaoshu " + xiaoshu);
                        if(xiaoshu.length() > 3) {

                            showTextToast("请输入两位小数！");
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = selectionStart;
                            editText.setText(s);
                            editText.setSelection(tempSelection);
                        }
                    }
                }
            }
        });
    }

}
