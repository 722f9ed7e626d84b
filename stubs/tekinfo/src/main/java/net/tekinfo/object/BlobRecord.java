package net.tekinfo.object;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the TekInfo platform class BlobRecord: the content of a record, kept in a
 * local file, with its mime type and length.
 */
public class BlobRecord {

    private long objectId;
    private String mimeType;
    private File file;

    public BlobRecord(long objectId, String mimeType, File file) {
        this.objectId = objectId;
        this.mimeType = mimeType;
        this.file = file;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public File getFile() {
        return file;
    }

    public long getLength() {
        return file == null ? 0 : file.length();
    }

    /**
     * Is there content.
     * @return
     */
    public boolean isFull() {
        return file != null && file.isFile();
    }

    public InputStream getInputStream() {
        try {
            return isFull() ? new FileInputStream(file) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
