package com.cynetor.easynotice.utils;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T findViewCached(View view, int rid) {
        SparseArray<View> cached = (SparseArray<View>)view.getTag();
        if(cached == null) {
            cached = new SparseArray<View>();
            view.setTag(cached);
        }

        View child = cached.get(rid);
        if(child == null) {
            child = view.findViewById(rid);
            cached.put(rid, child);
        }

        return (T)child;
    }
}
