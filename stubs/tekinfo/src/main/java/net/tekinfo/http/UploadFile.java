package net.tekinfo.http;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import net.tekinfo.system.Host;

/**
 * Stand-in for the TekInfo platform class UploadFile: writes the files of a multipart
 * request into a folder (or a file), within a maximum length and the allowed file types.
 */
public class UploadFile {

    private Host host;
    private HttpServletRequest request;
    private long maxFileLength;
    private String[] validFileTypes;
    private String[] invalidFileTypes;

    public UploadFile(Host host, HttpServletRequest request) {
        this.host = host;
        this.request = request;
    }

    public void setMaxFileLength(long maxFileLength) {
        this.maxFileLength = maxFileLength;
    }

    public void setValidFileTypes(String[] validFileTypes) {
        this.validFileTypes = validFileTypes;
    }

    public void setInvalidFileTypes(String[] invalidFileTypes) {
        this.invalidFileTypes = invalidFileTypes;
    }

    /**
     * Write the uploaded files: into the target when it is a folder, else as the target.
     * @param target
     * @param overwrite replace a file that exists
     * @return true when every file was written
     */
    @SuppressWarnings("unchecked")
    public boolean upload(File target, boolean overwrite) {
        try {
            List<FileItem> items = (List<FileItem>) request.getAttribute(MultipartParameters.ITEMS);
            if (items == null) items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
            boolean done = false;
            for (FileItem item : items) {
                if (item.isFormField() || item.getName() == null || item.getName().isEmpty()) continue;
                String name = new File(item.getName()).getName();
                if (!isValid(name, item.getSize())) return false;
                File file = target.isDirectory() ? new File(target, name) : target;
                if (file.exists() && !overwrite) {
                    host.foregroundMessage(host.getLocaleString("message.file.same") + ": " + name);
                    return false;
                }
                item.write(file);
                done = true;
            }
            return done;
        } catch (Exception e) {
            host.backgroundMessage(4, "upload: " + e, 1);
            host.foregroundMessage(host.getLocaleString("message.file.upload.failure") + ": " + e.getMessage());
            return false;
        }
    }

    private boolean isValid(String name, long length) {
        if (maxFileLength > 0 && length > maxFileLength) {
            host.foregroundMessage(host.getLocaleString("message.file.upload.failure") + ": " + name + " > " + maxFileLength);
            return false;
        }
        String suffix = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        if (invalidFileTypes != null) {
            for (String type : invalidFileTypes) {
                if (type != null && type.equalsIgnoreCase(suffix)) return invalid(name);
            }
        }
        if (validFileTypes != null && validFileTypes.length > 0) {
            for (String type : validFileTypes) {
                if (type != null && (type.equalsIgnoreCase(suffix) || type.equals("*"))) return true;
            }
            return invalid(name);
        }
        return true;
    }

    private boolean invalid(String name) {
        host.foregroundMessage(host.getLocaleString("message.file.upload.failure") + ": " + name);
        return false;
    }
}
