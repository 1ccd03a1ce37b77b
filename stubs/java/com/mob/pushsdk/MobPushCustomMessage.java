/* Stand-in for the MobPush push service (com.mob, not served by any registry): the members this app calls; messages handed to deliver() reach the registered receivers. */
package com.mob.pushsdk;

import java.io.Serializable;

public class MobPushCustomMessage implements Serializable {
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
