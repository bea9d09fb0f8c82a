/*
 * Generic response wrapper with a public status code, a message and a payload of type T.
 */
package com.cynetor.easynotice.event;

public class Envelope<T> {

    public int code;
    public String message;
    public T data;

}
