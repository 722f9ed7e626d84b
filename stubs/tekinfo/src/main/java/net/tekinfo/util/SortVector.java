package net.tekinfo.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the TekInfo platform class SortVector:
 * a list kept in ascending order of a {@link Compare}; equal elements keep the order they were added in.
 */
public class SortVector {

    private final Compare compare;
    private final Vector<Object> elements = new Vector<Object>();

    public SortVector(Compare compare) {
        this.compare = compare;
    }

    /**
     * Inserts the object at its place.
     * @param o
     */
    public void add(Object o) {
        int low = 0;
        int high = elements.size();
        while (low < high) {
            int mid = (low + high) >>> 1;
            if (compare.compare(elements.get(mid), o) <= 0) low = mid + 1;
            else high = mid;
        }
        elements.add(low, o);
    }

    public int size() {
        return elements.size();
    }

    /**
     * All elements in ascending order.
     * @return
     */
    public Enumeration<Object> getAll() {
        return elements.elements();
    }
}
