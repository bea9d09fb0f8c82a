/*
 * Orders objects by a list of property names, reading each value through a public no-argument
 * getter found by reflection. The first property whose values differ decides the result. A missing
 * getter, a failed call or a null value all count as null, and nulls sort after everything else.
 */
package com.cynetor.easynotice.utils;

import java.lang.reflect.Method;
import java.util.Comparator;

/**
 * 按若干属性依次比较 (通过 getXxx 反射取值); null 排在最后
 */
public class FieldComparator implements Comparator<Object> {

    /**
     * Starts empty, so compare returns 0 for every pair until setSortFields supplies names.
     */
    private String[] sortFields = new String[0];

    public void setSortFields(String[] sortFields) {
        this.sortFields = sortFields == null ? new String[0] : sortFields;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public int compare(Object a, Object b) {
        for (String field : sortFields) {
            Object va = valueOf(a, field);
            Object vb = valueOf(b, field);
            int c;
            if (va == null && vb == null) {
                c = 0;
            } else if (va == null) {
                c = 1;
            } else if (vb == null) {
                c = -1;
            } else {
                c = ((Comparable) va).compareTo(vb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static Object valueOf(Object bean, String field) {
        if (bean == null || field == null || field.length() == 0) {
            return null;
        }
        String name = Character.toUpperCase(field.charAt(0)) + field.substring(1);
        try {
            Method m = bean.getClass().getMethod("get" + name);
            return m.invoke(bean);
        } catch (Exception e) {
            return null;
        }
    }
}
