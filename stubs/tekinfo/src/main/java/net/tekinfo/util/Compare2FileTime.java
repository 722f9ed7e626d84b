package net.tekinfo.util;

import java.io.File;

/**
 * Stand-in for the TekInfo platform class Compare2FileTime:
 * orders files by last modification time, oldest first.
 */
public class Compare2FileTime implements Compare {

    @Override
    public int compare(Object o1, Object o2) {
        long t1 = o1 instanceof File ? ((File) o1).lastModified() : 0;
        long t2 = o2 instanceof File ? ((File) o2).lastModified() : 0;
        return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
    }
}
