/*
 * Key-to-value map of a parsed plist dict; getValue returns null for a key that is absent.
 */
package org.telegram.Animations.plist;

import java.util.HashMap;
import java.util.Map;

public class PlistDictionaryValue {

    final Map<String, Object> values = new HashMap<>();

    public Object getValue(String key) {
        return values.get(key);
    }
}
