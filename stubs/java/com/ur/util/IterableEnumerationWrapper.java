// Stand-in for the host program (PolyScope): an Enumeration usable in a for-each loop.
package com.ur.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

public class IterableEnumerationWrapper<T> implements Iterable<T> {
    private final List<T> elements;

    public IterableEnumerationWrapper(Enumeration<T> enumeration) {
        elements = Collections.list(enumeration);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(elements).iterator();
    }
}
