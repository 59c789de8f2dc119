/*
 * Sorts lists in place: a bubble sort over longs that mirrors every swap into a companion list,
 * and a wrapper over Collections.sort for natural or reversed order.
 */
package com.quavotro.lib.utils.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UtilArray {
    
    /**
     * Keeps the two lists aligned by index; a null list or one shorter than two leaves both
     * untouched, while sizes that differ throw.
     */
    public static void sortBubble(ArrayList<Long> array, ArrayList array1, boolean isDesc) {

        if (array != null && array.size() >= 2 && array1 != null && array1.size() >= 2) {
            if (array.size() != array1.size())
                throw new IllegalArgumentException("array.size() != array1.size()");

            long swap;
            boolean swapped;
            do {
                swapped = false;

                // The decrement runs before the body, so i goes from size-2 down to 0; for
                // ascending [3,1,2] the passes give [1,3,2], then [1,2,3], then a pass with no
                // swap ends the loop.
                for (int i = array.size() - 1; i-- != 0;) {
                    if (isDesc ? array.get(i + 1) > array.get(i) : array.get(i + 1) < array.get(i)) {
                        swap = array.get(i);
                        array.set(i, array.get(i + 1));
                        array.set(i + 1, swap);

                        Object object = array1.get(i);
                        array1.set(i, array1.get(i + 1));
                        array1.set(i + 1, object);
                        swapped = true;
                    }
                }
            } while (swapped);
        }
    }//sortBubble
    
    /**
     * Elements must be mutually Comparable; descending uses the reversed natural order.
     */
    public static void sort(List list, boolean isDesc) {
        if (isDesc)
            Collections.sort(list, Collections.reverseOrder());
        else
            Collections.sort(list);
    }//sort

}//class UtilArray
