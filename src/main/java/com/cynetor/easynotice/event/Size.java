/*
 * Mutable width and height in ints; the setters accept any value, including zero or negatives,
 * without checks.
 */
package com.cynetor.easynotice.event;

public class Size {

    private int width;
    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
