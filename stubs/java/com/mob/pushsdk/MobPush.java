/* Stand-in for the MobPush push service (com.mob, not served by any registry): the members this app calls; messages handed to deliver() reach the registered receivers. */
package com.mob.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class MobPush {
    public static final int OPERATION_ADD_TAGS = 0, OPERATION_CLEAN_TAGS = 2, OPERATION_DELETE_ALIAS = 3;
    private static final Set<String> tags = new LinkedHashSet<>();
    private static final List<MobPushReceiver> receivers = new ArrayList<>();
    private static String alias;
    private static final String registrationId = UUID.randomUUID().toString();
    private static boolean clickLaunchesMain;
    private static Context context;

    public static void cleanTags() {
        tags.clear();
        for (MobPushReceiver r : new ArrayList<>(receivers)) r.onTagsCallback(context, new String[0], OPERATION_CLEAN_TAGS, 0);
    }

    public static void deleteAlias() {
        alias = null;
        for (MobPushReceiver r : new ArrayList<>(receivers)) r.onAliasCallback(context, null, OPERATION_DELETE_ALIAS, 0);
    }

    /** answers later, on the main thread, as the push service does once it has registered */
    public static void getRegistrationId(final MobPushCallback<String> callback) {
        if (callback != null) new Handler(Looper.getMainLooper()).post(() -> callback.onCallback(registrationId));
    }

    public static void addTags(String[] newTags) {
        if (newTags != null) tags.addAll(Arrays.asList(newTags));
        for (MobPushReceiver r : new ArrayList<>(receivers)) r.onTagsCallback(context, newTags, OPERATION_ADD_TAGS, 0);
    }

    public static void setClickNotificationToLaunchMainActivity(boolean b) {
        clickLaunchesMain = b;
    }

    public static void addPushReceiver(MobPushReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public static Set<String> getTags() {
        return tags;
    }

    /**
     * What the push channel does when a notification arrives; opened: the user tapped it, which
     * also starts the app's launcher with the message when setClickNotificationToLaunchMainActivity is on.
     */
    public static void deliver(Context c, MobPushNotifyMessage message, boolean opened) {
        for (MobPushReceiver r : new ArrayList<>(receivers)) {
            if (opened) r.onNotifyMessageOpenedReceive(c, message);
            else r.onNotifyMessageReceive(c, message);
        }
        if (opened && clickLaunchesMain) {
            Intent launch = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
            if (launch != null) {
                c.startActivity(launch.putExtra(MobPushUtils.EXTRA_MSG, message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
