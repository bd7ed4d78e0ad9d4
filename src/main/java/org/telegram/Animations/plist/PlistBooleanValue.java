/*
 * Immutable holder for a plist true or false element, created in this package by PlistParser.
 */
package org.telegram.Animations.plist;

public class PlistBooleanValue {

    private final boolean value;

    PlistBooleanValue(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
