/*
 * Extends the base location screen for terminal registration, choosing its list rows, title
 * buttons and registration call from the install app type held by RegisterTools. initTitles
 * appends title types to titleIds after the base set. updateLocationListView turns each entry into
 * a LocationItem at the same index, so the item click handler can map a clicked position back to
 * its title type. Dialogs and selections write into inherited fields such as phoneNum,
 * currentRemark and currentCity, then refresh the list. The confirm button checks those fields
 * before calling the base registration methods.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.evtator.smartpark_as.R;
import com.evtator.smartpark_as.installDevice.blueToothManager.BluetoothChatService;
import com.evtator.smartpark_as.installDevice.terminalRegister.RegisterTools;
import com.evtator.smartpark_as.utils.UtilHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class LocationActivityFor1909  extends LocationActivity{
    private static final String TAG = LocationActivityFor1909.class.getSimpleName();
    @Override
    public void initTitles(){
        // Base titles come first and the rows below are appended after them, so list positions of
        // these rows follow the base set.
        super.initTitles();
        // 按装维应用类型追加标题项
        int installAppType =  RegisterTools.getInstance().getInstallAppType();
        // Types 7 and 8 share rows 14 (phone dialog) and 5 (business type list); only type 7 adds
        // rows 15 and 16, which the click handler turns into keyboard and audio requests.
        if(installAppType == 7  || installAppType == 8 ){

            titleIds.add(new TitleInfo(14));
            titleIds.add(new TitleInfo(5));
            if(installAppType == 7){
                titleIds.add(new TitleInfo(15));
                titleIds.add(new TitleInfo(16));
            }
        }
        // Types 6, 10 and 12 get the same three rows: 8 (door type list), 14 (phone dialog) and 6
        // (remark dialog).
        if(installAppType == 6){
            titleIds.add(new TitleInfo(8));
            titleIds.add(new TitleInfo(14));
            titleIds.add(new TitleInfo(6));
        }
        if(installAppType == 12){
            titleIds.add(new TitleInfo(8));
            titleIds.add(new TitleInfo(14));
            titleIds.add(new TitleInfo(6));
        }
        if(installAppType == 10){
            titleIds.add(new TitleInfo(8));
            titleIds.add(new TitleInfo(14));
            titleIds.add(new TitleInfo(6));
        }

        // Type 9 has no door type row, matching its register branch below, which skips the door
        // type check.
        if(installAppType == 9){
            titleIds.add(new TitleInfo(14));
            titleIds.add(new TitleInfo(6));
        }
    }
    @Override
    public void initView(){
        super.initView();
        // Read once here; the listeners below capture this local value, so they keep the branches
        // chosen at this moment.
        int installAppType =  RegisterTools.getInstance().getInstallAppType();
        getCompany();

        // In this method only these types get a "跳过" (skip) title button; types 6, 10 and 12 get a
        // "锁门" (lock door) button instead, and type 9 gets neither.
        if(installAppType == 7
                || installAppType == 8
                || installAppType == 0){
            setTitleFuncBtnClickListener("跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "onClick...titlefunc");
                    // Skip is refused while a Bluetooth connection attempt is running, as
                    // signalled by isBluetoothTimerStarting.
                    if(isBluetoothTimerStarting  ){
                        Toast.makeText(mContext, "正在连接蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
                        return ;
                    }

                    // 蓝牙未连接时提示并解除与该终端的配对
                    if(!isBtConnect){
                        Toast.makeText(mContext, "蓝牙连接失败,请退出程序并再次装维，如果多次失败，可尝试关掉手机蓝牙并重试！",Toast.LENGTH_SHORT).show();
                        // On a failed connection, any bonded device whose address equals the
                        // terminal MAC in RegisterTools, ignoring case, has its pairing removed.
                        Set<BluetoothDevice> pairedDevices =  BluetoothAdapter.getDefaultAdapter().getBondedDevices();
                        RegisterTools registerTools = RegisterTools.getInstance();
                        for (BluetoothDevice dev : pairedDevices) {
                            Log.e(TAG,"bonded device address:"+dev.getAddress());
                            if(dev.getAddress().equalsIgnoreCase(registerTools.getTerminalBtMac())){
                                try {
                                    Boolean returnValue = false;
                                    Log.e(TAG,"remove bond device "+dev.getAddress());
                                    // removeBond is not public API on BluetoothDevice, so it is
                                    // found and called by reflection; any lookup or call failure
                                    // is only printed and the loop goes on.
                                    Method m = BluetoothDevice.class.getMethod("removeBond");
                                    // 使用反射调用removeBond方法
                                    returnValue = (Boolean) m.invoke(dev);
                                } catch (NoSuchMethodException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (InvocationTargetException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Returning here keeps the activity, the chat service and the
                        // RegisterTools state as they are.
                        return;
                    }

                    // With a live connection, skipping ends the screen, stops the shared Bluetooth
                    // chat service and clears the registration state held by RegisterTools.
                    finish();
                    BluetoothChatService.getInstance().stop();
                    RegisterTools.getInstance().clear();
                }
            });
        }
        if(installAppType == 6
                || installAppType == 10
                || installAppType == 12){
            setTitleFuncBtnClickListener("锁门", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "onClick...titlefunc");
                    // Lock mode is only requested over a connected link; otherwise the user is
                    // told to wait.
                    if(!isBtConnect){
                        Toast.makeText(mContext, "正在连接蓝牙，请稍等……",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    setNormalMode();
                }
            });
        }

        setTitleNextImageBtnClickListener(R.drawable.ok, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "-------------------nextBtn onClick");
                // Taps are ignored while isRegisting is set, so repeated taps don't start a second
                // registration.
                if(isRegisting){
                    return ;
                }
                // -1 marks a coordinate not yet obtained; either one missing blocks registration.
                if(currentLatitude == -1 || currentLongitude == -1){
                    Toast.makeText(mContext, "定位信息不完整，请重新定位！",Toast.LENGTH_SHORT).show();
                    return ;
                }
                // A district with sid 0 or below counts as not chosen.
                if(mSelectDistrict == null || mSelectDistrict.getSid() <= 0){
                    Toast.makeText(mContext, R.string.location_error_3,Toast.LENGTH_SHORT).show();
                    return ;
                }
                if(mInputCompany == null || mInputCompany.isEmpty() || mInputLocation == null || mInputLocation.isEmpty()){
                    Toast.makeText(mContext, R.string.location_error_2,Toast.LENGTH_SHORT).show();
                    return ;
                }
                RegisterTools registerTools = RegisterTools.getInstance();
                {
                    //去除公司名中的特殊字符

                    mInputCompany = mInputCompany.replaceAll("[\n`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]", "");
                    // Both company and location lose the listed ASCII and full-width punctuation,
                    // spaces and newlines, e.g. "A栋(3)" becomes "A栋3".
                    mInputLocation = mInputLocation.replaceAll("[\n`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。， 、？]", "");

                    // A null or empty phone number is accepted; only a non-empty one must pass
                    // UtilHelper.isPhone.
                    if(phoneNum != null && !phoneNum.isEmpty() && !UtilHelper.isPhone(phoneNum)){
                        Toast.makeText(mContext, "手机号格式不正确，请重新输入",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                }
                // Each door-type branch needs mSelectDoorType, stores a terminal type string in
                // RegisterTools, then passes that same type to registerDoorTypeTerminal with the
                // district sid as a string and null as the second argument.
                if(installAppType == 6){
                    //门禁版注册S1907终端
                    if(mSelectDoorType == null){
                        Toast.makeText(mContext, "请选择是否自动门！",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    registerTools.setTerminalType("S1907-3");
                    registerDoorTypeTerminal(mSelectDistrict.getSid()+"" , null,
                            registerTools.getTerminalBtMac(),mInputCompany,mInputLocation,registerTools.getTerminalType(),
                            currentLatitude,currentLongitude,phoneNum);
                }
                if(installAppType == 12){
                    // 门禁版注册S2007c终端
                    if(mSelectDoorType == null){
                        Toast.makeText(mContext, "请选择是否自动门！",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    registerTools.setTerminalType("S2007C");
                    registerDoorTypeTerminal(mSelectDistrict.getSid()+"" , null,
                            registerTools.getTerminalBtMac(),mInputCompany,mInputLocation,registerTools.getTerminalType(),
                            currentLatitude,currentLongitude,phoneNum);
                }
                if(installAppType == 10){
                    //门禁版注册S1907b终端
                    if(mSelectDoorType == null){
                        Toast.makeText(mContext, "请选择是否自动门！",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    registerTools.setTerminalType("S1907B");
                    registerDoorTypeTerminal(mSelectDistrict.getSid()+"" , null,
                            registerTools.getTerminalBtMac(),mInputCompany,mInputLocation,registerTools.getTerminalType(),
                            currentLatitude,currentLongitude,phoneNum);
                }
                // Type 9 uses the same door-type registration but does not require a door type
                // selection.
                if(installAppType == 9){
                    //注册S1911b终端
                    registerTools.setTerminalType("S1911B");
                    registerDoorTypeTerminal(mSelectDistrict.getSid()+"" , null,
                            registerTools.getTerminalBtMac(),mInputCompany,mInputLocation,registerTools.getTerminalType(),
                            currentLatitude,currentLongitude,phoneNum);
                }

                // Types 7 and 8 need a business type and a finished, successful Bluetooth setup
                // before registerTerminal runs; this branch leaves the terminal type as
                // RegisterTools already holds it.
                if(installAppType == 7
                        || installAppType == 8){
                    if(mSelectBusinessType == null){
                        Toast.makeText(mContext, "请选择设备业务类型!",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    if(isBluetoothTimerStarting){
                        Toast.makeText(mContext, "正在配置蓝牙，请稍等……", Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    if(!isBtConnect){
                        Toast.makeText(mContext, "蓝牙连接失败！",Toast.LENGTH_SHORT).show();
                        return ;
                    }
                    if(installAppType == 7
                            || installAppType == 8
                            || installAppType ==  0){
                        registerTerminal(mSelectDistrict.getSid()+"" , null,
                                registerTools.getTerminalBtMac(),mInputCompany,mInputLocation,registerTools.getTerminalType(),
                                currentLatitude,currentLongitude,phoneNum);
                    }
                }
            }
        });

        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because locationItems is built in titleIds order, so one position indexes
                // both lists alike.
                TitleInfo titleInfo = titleIds.get(position);
                switch (titleInfo.type) {
                    case 13:
                        onEditorLocationClicked();
                        break;
                    case 9:
                    case 10:
                    case 11:
                        onLocationListItemClicked(titleInfo.type);
                        break;
                    case 12:
                        onCompanyBtnClicked();
                        break;
                    case 6:
                        // Index 2 makes the dialog save the text as the remark; index 3 below
                        // saves it as the phone number.
                        showLocationEditorDialog(currentRemark!=null ? currentRemark:"", 2);
                        break;
                    case 5:
                        getBuinessTypeList();
                        break;
                    case 14:
                        showLocationEditorDialog(phoneNum!=null?phoneNum:"",3 );
                        break;
                    case 8:
                        getDoorTypeList();
                        break;
                    // 终端是否连接键盘
                    case 15:
                        sendRequestKeyboard();
                        break;
                    // 终端是否连接麦克风
                    case 16:
                        sendRequestAudio();
                        break;
                    // Types not handled here go to the base class.
                    default:
                        onOtherPositionClicked(titleInfo.type);
                        break;
                }
            }
        });
    }


    /**
     * Shows a one-field dialog prefilled with locationTitle and fully selected; index 3 gives a
     * phone keypad, any other a text keyboard, and index also picks which field the confirmed text
     * is saved to. Cancel discards the text.
     */
    private void showLocationEditorDialog( String locationTitle,
                                            int index){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_modify_data, null);
        EditText mEdit = (EditText) layout.findViewById(R.id.edit);
        if(index == 3){
            mEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        }else{
            mEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        mEdit.setText(locationTitle);
        mEdit.selectAll();

        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The field is read at confirm time, so the typed text is used, not the prefilled
                // value.
                EditText inputEdit = (EditText) layout.findViewById(R.id.edit);
                String returnStr = inputEdit.getText().toString();
                switch (index){
                    // Index 0 saves nothing but still refreshes the list.
                    case 0:
                        break;
                    case 1:
                        // An empty city is ignored and the list is not refreshed.
                        if(returnStr == null || returnStr.isEmpty()) {
                            return;
                        }
                        // A trailing 市 is dropped, e.g. "杭州市" becomes "杭州".
                        if(returnStr.endsWith("市")){
                            currentCity = returnStr.substring(0,returnStr.length()-1);
                        }else{
                            currentCity = returnStr;
                        }
                        Log.d(TAG,"lastCity:"+lastCity +",currentCity:"+currentCity);
                        // Moving to a city other than lastCity clears the chosen school, office
                        // and teacher; with no lastCity they are kept.
                        if(lastCity!=null &&(!currentCity.equals(lastCity))){
                            mCurrentSchoolInfo = null;
                            mCurrentOfficeInfo = null;
                            mCurrentTeacherInfo = null;
                        }
                        break;
                    case 2:
                        currentRemark = returnStr;
                        break;
                    case 3:
                        phoneNum = returnStr;
                        break;
                    default:
                        break;
                }
                // Redraws the rows so the new value shows at once.
                updateLocationListView();
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog mAlert = builder.create();
        mAlert.show();
    }


    /**
     * Rebuilds every row from titleIds and the current field values, then installs a new adapter
     * on listview1. Each row starts unselected, with no select button and empty content; content
     * stays empty for unknown types and, for rows 9 to 11, while nothing is chosen.
     */
    @Override
    public void updateLocationListView(){
        int count = titleIds.size();

        LocationItem locationItem;
        locationItems.clear();
        for (int i = 0; i < count; i++) {
            locationItem = new LocationItem();
            // The row label comes from the title's resource id.
            locationItem.titleID = titleIds.get(i).nameRes;
            locationItem.isSelected = false;
            locationItem.isShowSelectedBtn = false;
            locationItem.content = "";
            switch (titleIds.get(i).type) {
                case 13:
                    locationItem.content = mInputLocation;
                    break;
                case 12:
                    locationItem.content = mInputCompany;
                    break;
                case 5:
                    if(mSelectBusinessType != null){
                        locationItem.content = mSelectBusinessType.getName();
                    }else{
                        locationItem.content = "";
                    }
                    break;
                case 9:
                    if(mSelectProvince != null){
                        locationItem.content = mSelectProvince.getName();
                    }
                    break;
                case 10:

                    if(mSelectCodeCity != null){
                        locationItem.content = mSelectCodeCity.getName();
                    }
                    break;
                case 11:
                    if(mSelectDistrict != null){
                        locationItem.content = mSelectDistrict.getName();
                    }
                    break;

                case 6:
                    locationItem.content = currentRemark!=null?currentRemark:"";
                    break;
                case 14:
                    locationItem.content = phoneNum!=null?phoneNum:"";
                    break;
                case 8:
                    if(mSelectDoorType!= null){
                        locationItem.content = mSelectDoorType.getName();
                    }else{
                        locationItem.content = "";
                    }
                    break;
                // 终端是否连接键盘
                case 15:
                    locationItem.content = connectKeyboardName;
                    break;
                // 终端是否连接麦克风
                case 16:
                    locationItem.content = connectAudioName;
                    break;
                default:
                    break;
            }
            locationItems.add(locationItem);

        }

        // A new adapter is made on each call, so a refresh needs no change notification; the list
        // view is looked up again and given it.
        locationAdapter = new LocationListAdapter(this,
                locationItems);// 适配器
        locationList = (ListView) findViewById(R.id.listview1);
        locationList.setAdapter(locationAdapter);
    }

}
