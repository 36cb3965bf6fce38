/*
 * Holds one mutable name/value pair; toString renders it in the "Name: value" form of an HTTP
 * header line.
 */
package com.zenbefen.android.model.widget.other.webhook;

/**
 * One HTTP header a webhook sends. WebHook keeps names unique and replaces the value in place.
 */
public class Header {

    /**
     * Public and mutable, so the owner can change a value in place.
     */
    public String name;
    public String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }

}
