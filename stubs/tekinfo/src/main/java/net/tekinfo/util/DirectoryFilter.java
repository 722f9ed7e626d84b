package net.tekinfo.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the TekInfo platform class DirectoryFilter:
 * accepts directories only.
 */
public class DirectoryFilter implements FileFilter {

    @Override
    public boolean accept(File file) {
        return file != null && file.isDirectory();
    }
}
