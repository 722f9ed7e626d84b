package net.tekinfo.util;

import java.io.File;

/**
 * Stand-in for the TekInfo platform class Compare2FileLength:
 * orders files by length, smallest first.
 */
public class Compare2FileLength implements Compare {

    @Override
    public int compare(Object o1, Object o2) {
        long l1 = o1 instanceof File ? ((File) o1).length() : 0;
        long l2 = o2 instanceof File ? ((File) o2).length() : 0;
        return l1 < l2 ? -1 : (l1 == l2 ? 0 : 1);
    }
}
