/*
 * Base screen whose subclasses must supply data loading and view refresh.
 */
package com.cynetor.easynotice.ui;

public abstract class SelectImageBaseActivity extends BaseActivity {

    public abstract void loadData();

    public abstract void refreshView();

}
