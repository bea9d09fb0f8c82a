/*
 * Mutable holder of a count, a total, an enabled flag and a title, each with a plain getter and
 * setter.
 */
package com.cynetor.easynotice.event;

public class PageInfo {

    /**
     * count and total are set independently, and nothing checks that count stays within total.
     */
    private int count;
    private int total;
    private boolean enabled;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
