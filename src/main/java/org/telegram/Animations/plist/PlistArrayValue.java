/*
 * Ordered list of parsed plist values; PlistParser fills the package-private list in document
 * order.
 */
package org.telegram.Animations.plist;

import java.util.ArrayList;
import java.util.List;

public class PlistArrayValue {

    final List<Object> values = new ArrayList<>();

    public int getValuesCount() {
        return values.size();
    }

    public Object getValue(int index) {
        return values.get(index);
    }
}
