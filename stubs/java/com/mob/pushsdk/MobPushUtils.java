/* Stand-in for the MobPush push service (com.mob, not served by any registry): the members this app calls; messages handed to deliver() reach the registered receivers. */
package com.mob.pushsdk;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobPushUtils {
    public static final String EXTRA_MSG = "msg";

    /**
     * The push payload a tapped notification launched the app with: [title, content, extras],
     * or null when the intent carries none.
     */
    public static JSONArray parseMainPluginPushIntent(Intent intent) {
        if (intent == null || intent.getSerializableExtra(EXTRA_MSG) == null) return null;
        MobPushNotifyMessage m = (MobPushNotifyMessage) intent.getSerializableExtra(EXTRA_MSG);
        JSONArray array = new JSONArray();
        array.put(m.getTitle());
        array.put(m.getContent());
        array.put(new JSONObject(m.getExtrasMap()));
        return array;
    }
}
