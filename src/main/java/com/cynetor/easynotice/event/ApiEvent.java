package com.cynetor.easynotice.event;

/**
 * EventBus event between screens. Type 22: an organization name changed; 23: an auth application
 * was sent. getCode() returns the same value as getType().
 */
public class ApiEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Alias for type; there is no separate code field, so setType changes both.
     */
    public int getCode() {
        return type;
    }
}
