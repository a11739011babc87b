/*
 * An ArrayList whose lookups compare the id against each non-null element and return the first
 * match. get(Object) returns that element, or null when nothing matches. A null id is never found,
 * so indexOf gives -1 and contains gives false.
 */
package com.mivovel.common;

import java.util.ArrayList;

public class IndexList<E> extends ArrayList<E> {

    @Override
    public E get(int location) {
        return super.get(location);
    }

    public E get(Object id) {
        Object obj = null;
        if (id != null) {
            int index = indexOf(id);
            if (index != -1) {
                obj = get(index);
            }
        }
        return (E) obj;
    }

    @Override
    public int indexOf(Object id) {
        if (id != null) {
            for (int i = 0; i < size(); i++) {
                E e = get(i);
                if (e != null) {
                    // Calls the element's equals with the id as its argument, so the element
                    // type's equals decides what counts as a match.
                    if (e.equals(id)) {
                        return i;
                    }
                }
            }
            return -1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean contains(Object obj) {
        return indexOf(obj) >= 0;
    }
}
