package net.tekinfo.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the TekInfo platform class DirIncludeNameFilter:
 * accepts directories whose name contains a text (case ignored).
 */
public class DirIncludeNameFilter implements FileFilter {

    private final String text;

    public DirIncludeNameFilter(String text) {
        this.text = text == null ? "" : text.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file != null && file.isDirectory() && file.getName().toLowerCase().contains(text);
    }
}
