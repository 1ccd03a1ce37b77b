/* Stand-in for the MobPush push service (com.mob, not served by any registry): the members this app calls; messages handed to deliver() reach the registered receivers. */
package com.mob.pushsdk;

public interface MobPushCallback<T> {
    void onCallback(T data);
}
