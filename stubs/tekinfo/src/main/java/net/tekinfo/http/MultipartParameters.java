package net.tekinfo.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Stand-in for the TekInfo platform class MultipartParameters: the parameters and
 * the uploaded files of a multipart request; a file field's parameter is the file's name.
 */
public class MultipartParameters extends Parameters {

    /** the request attribute that keeps the parsed parts, for UploadFile */
    public static final String ITEMS = "tekinfo.multipart.items";

    private Map<String, FileItem> files = new HashMap<String, FileItem>();

    public MultipartParameters(HttpServletRequest request) throws FileUploadException {
        super(request);
        List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory()).parseRequest(request);
        request.setAttribute(ITEMS, items);
        for (FileItem item : items) {
            if (item.isFormField()) {
                try {
                    parameters.put(item.getFieldName(), item.getString("UTF-8"));
                } catch (IOException e) {
                    parameters.put(item.getFieldName(), item.getString());
                }
            } else {
                files.put(item.getFieldName(), item);
                parameters.put(item.getFieldName(), item.getName());
            }
        }
    }

    public FileItem getFileItem(String fieldName) {
        return files.get(fieldName);
    }

    public InputStream getInputStream(String fieldName) {
        FileItem item = files.get(fieldName);
        try {
            return item == null ? null : item.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The stream of the first file uploaded, or null.
     * @return
     */
    public InputStream getFirstInputStream() {
        return files.isEmpty() ? null : getInputStream(files.keySet().iterator().next());
    }
}
