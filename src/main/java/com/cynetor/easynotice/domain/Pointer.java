/*
 * Mutable single-value holder; callers read and write val directly.
 */
package com.cynetor.easynotice.domain;

public class Pointer<T> {
    public T val;
}
