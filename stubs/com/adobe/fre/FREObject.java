// Stands in for the AIR runtime's Java API, which no registry serves.
package com.adobe.fre;

/**
 * An AS3 value handed to or returned from an extension function. Only strings are carried here.
 */
public class FREObject {
    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    /**
     * The host's side: wraps an AS3 string.
     */
    public static FREObject newObject(String value) {
        return new FREObject(value);
    }

    public String getAsString() {
        return value;
    }
}
