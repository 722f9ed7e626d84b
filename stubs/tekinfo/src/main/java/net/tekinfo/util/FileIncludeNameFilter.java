package net.tekinfo.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Stand-in for the TekInfo platform class FileIncludeNameFilter:
 * accepts files and directories whose name contains a text (case ignored).
 */
public class FileIncludeNameFilter implements FileFilter {

    private final String text;

    public FileIncludeNameFilter(String text) {
        this.text = text == null ? "" : text.toLowerCase();
    }

    @Override
    public boolean accept(File file) {
        return file != null && file.getName().toLowerCase().contains(text);
    }
}
