package com.cynetor.easynotice.event;

/**
 * A contact read from the phone book: display name and number.
 */
public class PhoneContact {

    /**
     * Final fields: a contact never changes after construction. Null is accepted for either value.
     */
    private final String name;
    private final String number;

    public PhoneContact(String name, String number) {
        this.name = name;
        this.number = number;
    }
}
