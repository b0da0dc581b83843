package com.selnetra.core.utils;

import java.util.List;

/**
 * List access that does not throw for a null list or an index out of range.
 */
public class SafeListUtils {
    /**
     * @return the element at {@code index}, or null when the list is null or the index is out of
     *         range
     */
    public static <T> T get(List<T> list, int index) {
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        return list.get(index);
    }
}
