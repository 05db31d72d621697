// Stand-in for the host program (PolyScope): collection helpers.
package com.ur.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** The elements of the enumeration that are instances of the type, in order. */
    public static <T> Iterable<T> filter(Enumeration<?> elements, Class<T> type) {
        List<T> result = new ArrayList<>();
        while (elements.hasMoreElements()) {
            Object element = elements.nextElement();
            if (type.isInstance(element)) {
                result.add(type.cast(element));
            }
        }
        return result;
    }
}
