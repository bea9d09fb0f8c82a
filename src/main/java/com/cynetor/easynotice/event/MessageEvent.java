/*
 * Plain event carrying an area choice. For type 1, province and city hold the chosen area, and
 * otherwise they stay null unless set.
 */
package com.cynetor.easynotice.event;

/**
 * EventBus event. Type 1: an area (province and city) was picked.
 */
public class MessageEvent {

    private int type;
    private String province;
    private String city;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
