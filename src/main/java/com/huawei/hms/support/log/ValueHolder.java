/*
 * Holds an int that starts at 0 and is only exposed through a getter.
 */
package com.huawei.hms.support.log;

public class ValueHolder {
    private int value = 0;

    public int getValue() {
        return value;
    }
}
