/* Stand-in for the MobPush push service (com.mob, not served by any registry): the members this app calls; messages handed to deliver() reach the registered receivers. */
package com.mob.pushsdk;

import java.io.Serializable;
import java.util.HashMap;

public class MobPushNotifyMessage implements Serializable {
    private String title, content, messageId;
    private HashMap<String, String> extrasMap = new HashMap<>();

    public MobPushNotifyMessage(String messageId, String title, String content, HashMap<String, String> extras) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
        if (extras != null) extrasMap = extras;
    }

    public HashMap<String, String> getExtrasMap() {
        return extrasMap;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getMessageId() {
        return messageId;
    }
}
