package com.evtator.smartpark_as.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.regex.Pattern;

public class UtilHelper {
    // 11-digit mainland mobile number: 1, then 3-9, then nine digits
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhone(String phone) {
        return !TextUtils.isEmpty(phone) && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean checkPhoneValid(String phone, Context context) {
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(context, "手机号为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!isPhone(phone)) {
            Toast.makeText(context, "手机号格式错误！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    public static void showNetWorkFailed(Context context) {
        Toast.makeText(context, "网络连接失败，请检查网络！", Toast.LENGTH_SHORT).show();
    }
}
