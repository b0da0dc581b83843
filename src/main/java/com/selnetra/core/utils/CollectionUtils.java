package com.selnetra.core.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Converts between the list form kept by the stored settings (ArrayList) and the ordered set form
 * kept by the categories (LinkedHashSet). A null input gives an empty result, so callers can
 * iterate the result without a null check.
 */
public class CollectionUtils {
    /**
     * @param set ordered set, may be null
     * @return a new list with the set's elements in iteration order
     */
    public static <T> ArrayList<T> linkedSetToArray(Collection<T> set) {
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    /**
     * Duplicates are dropped; the first occurrence keeps its place.
     * @param list list, may be null
     * @return a new ordered set with the list's elements
     */
    public static <T> LinkedHashSet<T> arrayToLinkedSet(Collection<T> list) {
        return list == null ? new LinkedHashSet<>() : new LinkedHashSet<>(list);
    }
}
