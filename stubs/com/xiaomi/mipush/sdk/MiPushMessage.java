// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage (getContent is the JSON payload).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Only description and content are kept here; Xiaomi's class also has title and extras.
     */
    private final String description;
    private final String content;

    public MiPushMessage(String description, String content) {
        this.description = description;
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{description=" + description + ", content=" + content + "}";
    }
}
