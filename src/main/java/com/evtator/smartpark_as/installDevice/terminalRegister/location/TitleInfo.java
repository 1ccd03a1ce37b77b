/*
 * Pairs a numeric title type with the string resource id shown as that title. The TITLE_TYPE_
 * constants, 0 to 20, are the known types. The package-private constructor resolves nameRes once
 * from the type through a switch, and both public fields can still be reassigned afterwards.
 */
package com.evtator.smartpark_as.installDevice.terminalRegister.location;

import com.evtator.smartpark_as.R;

public class TitleInfo {
    public static final  int TITLE_TYPE_CITY =0;
    public static final  int TITLE_TYPE_SCHOOL =1;
    public static final  int TITLE_TYPE_LOCATION =2;
    public static final  int TITLE_TYPE_TEACHER =3;
    public static final  int TITLE_TYPE_SWITCHGROUP =4;

    public static final  int TITLE_TYPE_BUINESSTYPE =5;
    public static final  int TITLE_TYPE_REMARK =6;
    public static final  int TITLE_TYPE_EQUIPMENTTYPE =7;
    public static final  int TITLE_TYPE_DOORTYPE =8;
    public static final  int TITLE_TYPE_PROVINCE =9;
    public static final  int TITLE_TYPE_CODE_CITY =10;
    public static final  int TITLE_TYPE_CODE_STREET =11;
    public static final  int TITLE_TYPE_INPUT_COMPANY =12;
    public static final  int TITLE_TYPE_INPUT_LOCATION =13;
    public static final  int TITLE_TYPE_INPUT_PHONENUM =14;
    public static final  int TITLE_TYPE_KEYBOARD_FOR_S1909 =15;
    public static final  int TITLE_TYPE_AUDIO_FOR_S1909 =16;
    public static final  int TITLE_TYPE_MAXWATT =17;
    public static final  int TITLE_TYPE_LAMPLIGHT = 18;
    public static final  int TITLE_TYPE_COLOR_REMARK = 19;
    public static final  int TITLE_TYPE_LINE = 20;

    /**
     * One of the TITLE_TYPE_ codes, stored as given even when the constructor has no case for it.
     */
    public int type;
    /**
     * String resource id for the title. It is 0 when the type matched no case, since int fields
     * start at 0.
     */
    public int nameRes;


    TitleInfo(int type){
        this.type = type;
        // Both TITLE_TYPE_LOCATION and TITLE_TYPE_INPUT_LOCATION map to R.string.install_location,
        // so the two types share one resource. TITLE_TYPE_COLOR_REMARK (19), and any value outside
        // 0 to 20, reaches default and leaves nameRes at 0. For example, new TitleInfo(19) has
        // type 19 and nameRes 0.
        switch (type){
            case TITLE_TYPE_CITY:
                nameRes = R.string.city2;
                break;
            case TITLE_TYPE_SCHOOL:
                nameRes = R.string.company2;;
                break;
            case TITLE_TYPE_LOCATION:
                nameRes = R.string.install_location;
                break;
            case TITLE_TYPE_TEACHER:
                nameRes = R.string.bonding_teacher;;
                break;
            case TITLE_TYPE_SWITCHGROUP:
                nameRes = R.string.switch_title;
                break;
            case TITLE_TYPE_BUINESSTYPE:
                nameRes = R.string.device_type;
                break;
            case TITLE_TYPE_REMARK:
                nameRes = R.string.install_remark;
                break;
            case TITLE_TYPE_EQUIPMENTTYPE:
                nameRes = R.string.equipment_type;
                break;
            case TITLE_TYPE_DOORTYPE:
                nameRes =R.string.door_type;
                break;
            case TITLE_TYPE_PROVINCE:
                nameRes = R.string.province;
                break;
            // TITLE_TYPE_CODE_CITY uses R.string.city while TITLE_TYPE_CITY uses R.string.city2,
            // so the two city types are backed by distinct resources.
            case TITLE_TYPE_CODE_CITY:
                nameRes = R.string.city;
                break;
            case TITLE_TYPE_CODE_STREET:
                nameRes = R.string.street;
                break;
            // Likewise, TITLE_TYPE_INPUT_COMPANY uses R.string.company while TITLE_TYPE_SCHOOL
            // uses R.string.company2.
            case TITLE_TYPE_INPUT_COMPANY:
                nameRes = R.string.company;
                break;
            case TITLE_TYPE_INPUT_LOCATION:
                nameRes = R.string.install_location;
                break;
            case TITLE_TYPE_INPUT_PHONENUM:
                nameRes= R.string.install_input_phonenum;
                break;
            case TITLE_TYPE_KEYBOARD_FOR_S1909:
                nameRes= R.string.install_keyboard_for_s1909;
                break;
            case TITLE_TYPE_AUDIO_FOR_S1909:
                nameRes= R.string.install_audio_for_s1909;
                break;
            case TITLE_TYPE_MAXWATT:
                nameRes= R.string.install_max_watt;
                break;
            case TITLE_TYPE_LAMPLIGHT:
                nameRes= R.string.install_lamp_light;
                break;
			case TITLE_TYPE_LINE:
                nameRes= R.string.install_line;
                break;
            default:
                break;
        }

    }

}
