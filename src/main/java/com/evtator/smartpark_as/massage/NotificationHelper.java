/*
 * Wraps MobPush setup through one shared static instance. init stores the context that initMob's
 * callback later uses to read UserInfoData, so init must come first. initMob registers the push
 * receiver. When the registration id arrives, it clears all tags and the alias, then 200 ms later
 * on the main thread adds the stored phone string as the only tag. deinitMob clears tags and alias
 * again, and the receiver callbacks only log.
 */
package com.evtator.smartpark_as.massage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mob.pushsdk.MobPush;
import com.mob.pushsdk.MobPushCallback;
import com.mob.pushsdk.MobPushCustomMessage;
import com.mob.pushsdk.MobPushNotifyMessage;
import com.mob.pushsdk.MobPushReceiver;
import com.evtator.smartpark_as.base.UserInfoData;
import com.evtator.smartpark_as.utils.LogHelper;

import java.util.HashMap;

public class NotificationHelper {
    public static NotificationHelper helper = new NotificationHelper();
    private Context mContext;

    public void init(Context context){
        mContext = context;
    }
    public void deinitMob() {
        Log.d("mob","deinitMob");
        MobPush.cleanTags();
        MobPush.deleteAlias();
    }
    public void initMob() {
        initMobPush();
        MobPush.getRegistrationId(new MobPushCallback<String>() {
            @Override
            public void onCallback(String s) {
                Log.d("mob","s:" + s);
                // The clear calls are issued first and the new tag is posted with a delay on the
                // main looper, so the add comes after them.
                MobPush.cleanTags();
                MobPush.deleteAlias();
                UserInfoData userInfoData = new UserInfoData(mContext);
                String tempTag = userInfoData.getUserInfoPhoneData();
                final String[] tags = new String[]{tempTag};
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MobPush.addTags(tags);
                    }
                }, 200);

            }
        });
    }
    public void initMobPush() {
        // Tapping a notification launches the app's main activity.
        MobPush.setClickNotificationToLaunchMainActivity(true);
        MobPush.addPushReceiver(new MobPushReceiver() {
            @Override
            public void onCustomMessageReceive(Context context, MobPushCustomMessage mobPushCustomMessage) {
                LogHelper.d("");
            }

            @Override
            public void onNotifyMessageReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                HashMap<String, String> extraMap = mobPushNotifyMessage.getExtrasMap();
                // The extras may lack userId, so it is checked before toString is called on it.
                if(extraMap.get("userId") != null)
                    LogHelper.d("userId:" + extraMap.get("userId").toString());
                LogHelper.d("title:"+mobPushNotifyMessage.getTitle()+",content:"+mobPushNotifyMessage.getContent() + ",id:"+mobPushNotifyMessage.getMessageId());
            }

            @Override
            public void onNotifyMessageOpenedReceive(Context context, MobPushNotifyMessage mobPushNotifyMessage) {
                HashMap<String, String> extraMap = mobPushNotifyMessage.getExtrasMap();
                if(extraMap.get("userId") != null)
                    LogHelper.d("userId:" + extraMap.get("userId").toString());
            }


            @Override
            public void onTagsCallback(Context context, String[] strings, int i, int i1) {
                // A null tag array is logged as null instead of being iterated.
                if(strings!=null){
                    for(String str:strings){
                        LogHelper.d("mob str:"+str);
                    }
                }else{
                    LogHelper.d("null");
                }
            }

            @Override
            public void onAliasCallback(Context context, String s, int i, int i1) {
                LogHelper.d("mob s:"+s);
            }
        });

    }
}
