package net.tekinfo.util;

/**
 * Stand-in for the TekInfo platform interface Compare:
 * the order used by a {@link SortVector}.
 */
public interface Compare {

    /**
     * Negative, zero or positive as the first object comes before, with or after the second.
     * @param o1
     * @param o2
     * @return
     */
    int compare(Object o1, Object o2);
}
