/*
 * Lets the user cancel their account use from a confirmation dialog. Confirming records the stored
 * phone value through addUnUseInfo, then clears user data and opens LoginActivity.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.constract.MemoryUserInfo;

public class UnUseActivity extends BaseActivity {
    private TextView unuse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.un_use_activity);
        unuse = (TextView) findViewById(R.id.unuse);
        unuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unUseDialog();
            }
        });
    }

    /**
     * The negative button's handler is empty, so "关闭" only dismisses the dialog and changes
     * nothing.
     */
    private void unUseDialog() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(UnUseActivity.this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("请仔细阅读注销条款,谨慎操作！");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UserInfoData userInfoData = new UserInfoData(getApplicationContext());
                        userInfoData.addUnUseInfo(userInfoData.getUserInfoPhoneData());
                        // The phone value is read and recorded before the cleanup runs, because
                        // cleanSpData inside the helper wipes the stored user data.
                        cleanDataAndReturnLoginActivity(UnUseActivity.this);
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
     * Static so other screens can run the same logout. It clears memory first, then stored data,
     * and starts LoginActivity without intent flags, leaving it to the caller to finish itself.
     */
    public static void cleanDataAndReturnLoginActivity(Activity activity) {

        // 清除内存数据
        MemoryUserInfo.cleanAllMemoryData();
        // 清除SP中用户数据
        UserInfoData userInfoData = new UserInfoData(BaseApplication.getInstance());
        userInfoData.cleanSpData();

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
