package com.cynetor.easynotice.event;

/**
 * Red-dot and refresh event. Type 1: members, 2: departments, 3: department badge, 8: group
 * admin set. visible true asks the page to refresh; count is the red-dot number.
 */
public class BadgeEvent {

    /**
     * Primitives default to 0 and false, so an event given only a type neither asks for a refresh
     * nor shows a number.
     */
    private int type;
    private boolean visible;
    private int count;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
