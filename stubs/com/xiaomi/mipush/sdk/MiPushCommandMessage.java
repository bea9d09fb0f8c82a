// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushCommandMessage (shrunk getters:
// a = getCommand, b = getCommandArguments, c = getResultCode (0 = success), d = getReason).
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> arguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> arguments, long resultCode, String reason) {
        this.command = command;
        this.arguments = arguments == null ? null : new ArrayList<String>(arguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    /** getCommand */
    public String a() {
        return command;
    }

    /** getCommandArguments */
    public List<String> b() {
        return arguments;
    }

    /** getResultCode */
    public long c() {
        return resultCode;
    }

    /** getReason */
    public String d() {
        return reason;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, reason={" + reason + "}, arguments={" + arguments + "}";
    }
}
