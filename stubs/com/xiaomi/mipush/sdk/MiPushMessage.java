// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushMessage (shrunk getters: k = getDescription,
// d = getContent, the JSON payload).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String description;
    private final String content;

    public MiPushMessage(String description, String content) {
        this.description = description;
        this.content = content;
    }

    /** getDescription */
    public String k() {
        return description;
    }

    /** getContent */
    public String d() {
        return content;
    }

    @Override
    public String toString() {
        return "MiPushMessage{description=" + description + ", content=" + content + "}";
    }
}
