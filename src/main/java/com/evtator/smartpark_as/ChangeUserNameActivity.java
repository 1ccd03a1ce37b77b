/*
 * Lets the user edit their display name and submit it to the server. The submit button trims the
 * input and accepts 1 to 16 characters. changeUserInfo then posts the user id and user name from
 * MemoryUserInfo, with the new name as realName and an empty portrait. A reply whose code is 0
 * stores the new name in MemoryUserInfo.user_name_alise, returns RESULT_OK to the caller and
 * closes the screen; any other code shows the server's msg.
 */
package com.evtator.smartpark_as;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.evtator.smartpark_as.constract.MemoryUserInfo;
import com.evtator.smartpark_as.utils.HttpUtil;
import com.evtator.smartpark_as.utils.NetWorkManager;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class ChangeUserNameActivity extends BaseActivity {
    private ImageView title_back_img;
    private TextView commit;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_name_activity);
        initCommon();
    }

    private void showTextToast(String msg) {
        ToastUtil.ShowMsg(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }


    private void initCommon() {
        title_back_img = this.findViewById(R.id.title_back_img);
        commit = this.findViewById(R.id.commit);
        edit = this.findViewById(R.id.edit);

        title_back_img.setOnClickListener(new View.OnClickListener() {
            //响应触屏
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        commit.setOnClickListener(new View.OnClickListener() {
            //响应触屏
            @Override
            public void onClick(View arg0) {
                String newNickName = edit.getEditableText().toString().trim();
                if (!TextUtils.isEmpty(newNickName)) {
                    // length() counts UTF-16 units, so 16 is accepted and 17 rejected, and a
                    // character outside the Basic Multilingual Plane counts as two.
                    if (newNickName.length() > 16) {
                        showTextToast("用户名超过16个字！");
                        return;
                    }
                    changeUserInfo(newNickName);
                } else {
                    showTextToast("用户名不能为空！");
                }
            }
        });
    }

    /**
     * This endpoint replies with an integer code and a msg string, where 0 means success, unlike
     * the resultCode replies in the other screens.
     */
    private void changeUserInfo(String wannerChangeName) {
        showProgressDialog();
        final String changeUserNameInfo_Url = HttpUtil.getChangeUserNameInfo();
        // The outer catch covers exceptions raised while building the params or starting the
        // request, and it dismisses the dialog opened just above.
        try {
            RequestParams p = new RequestParams();
            p.put("userId", MemoryUserInfo.userid);
            p.put("portrait", "");
            p.put("realName", wannerChangeName);
            p.put("userName", MemoryUserInfo.user_name);
            NetWorkManager.post(changeUserNameInfo_Url, p, new NetWorkManager.NetWorkCallBack() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideProgressDialog();
                    try {
                        String res = new String(responseBody);
                        JSONObject jsonObj = new JSONObject(res);
                        // getInt and getString throw when code or msg is missing, which falls into
                        // the catch and shows the generic failure toast.
                        int errorCode = jsonObj.getInt("code");
                        String msg = jsonObj.getString("msg");

                        if (errorCode == 0) {
                            showTextToast("修改用户信息成功！");
                            //中心区的nick name 值要更新
                            MemoryUserInfo.user_name_alise = wannerChangeName;

                            // An activity that started this one for a result sees RESULT_OK only
                            // after a successful change.
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showTextToast(msg);
                        }
                    } catch (Exception e1) {
                        showTextToast("修改信息失败！");
                    }
                }

                @Override
                public void onFail(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideProgressDialog();
                    showTextToast("修改信息失败！");
                }
            });
        } catch (Exception e) {
            hideProgressDialog();
            showTextToast("修改信息失败！");
        }
    }
}
