package net.tekinfo.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the TekInfo platform class LocalFile:
 * a file or directory of the local disk, which can be packed into a zip file.
 */
public class LocalFile {

    private final File file;

    public LocalFile(File file) {
        this.file = file;
    }

    /**
     * Packs the file, or the whole content of the directory, into a zip file (entry names in UTF-8).
     * @param zipPath path of the zip file to write (replaced if it exists)
     * @param withRoot for a directory: true to put its own name in front of every entry,
     *                 false to put its content at the top of the zip
     * @return number of entries written, 0 when nothing was written or on error
     */
    public int zipFile(String zipPath, boolean withRoot) {
        if (file == null || !file.exists() || zipPath == null) return 0;
        File zip = new File(zipPath).getAbsoluteFile();
        if (zip.getParentFile() != null) zip.getParentFile().mkdirs();
        int count = 0;
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zip));
            if (file.isDirectory()) {
                count = addEntries(out, file, withRoot ? file.getName() + "/" : "", zip);
            } else {
                count = addEntries(out, file, "", zip);
            }
            out.close();
            out = null;
        } catch (IOException e) {
            count = 0;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    count = 0;
                }
            }
        }
        if (count <= 0) zip.delete();
        return count;
    }

    /** Writes f (a file, or the content of a directory) under the prefix; returns the entries written. */
    private int addEntries(ZipOutputStream out, File f, String prefix, File zip) throws IOException {
        if (f.getAbsoluteFile().equals(zip)) return 0;
        if (f.isFile()) {
            out.putNextEntry(new ZipEntry(prefix + f.getName()));
            Files.copy(f.toPath(), out);
            out.closeEntry();
            return 1;
        }
        int count = 0;
        if (!prefix.isEmpty()) {
            out.putNextEntry(new ZipEntry(prefix));
            out.closeEntry();
            count++;
        }
        File[] children = f.listFiles();
        if (children == null) return count;
        for (File child : children) {
            if (child.isDirectory()) count += addEntries(out, child, prefix + child.getName() + "/", zip);
            else count += addEntries(out, child, prefix, zip);
        }
        return count;
    }
}
