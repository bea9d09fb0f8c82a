/*
 * Mutable pair of an on/off flag and an int count, each set independently with no check linking
 * them.
 */
package com.cynetor.easynotice.event;

public class ToggleState {
    private boolean enabled;
    private int count;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

}
