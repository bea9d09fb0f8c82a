package com.cynetor.easynotice.utils;

/**
 * 存放列表项的一些数据，包括列表项编号、列表项名称和数量
 */
class ItemState {
    private int itemCode;
    private String itemName;
    private int itemCount;

    public ItemState(int itemCode, String itemName, int itemCount) {
        this.itemCode = itemCode;
        this.itemName = itemName;
        this.itemCount = itemCount;
    }

    public int getItemCode() {
        return itemCode;
    }

    public void setItemCode(int itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getItemCount() {
        return itemCount;
    }
    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

}
