package net.tekinfo.remoting;

import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform class Blob: a file of an answer, its name,
 * the path to fetch it by and its length.
 */
public class Blob {

    private String fileName;
    private String path;
    private long length;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.element("fileName", fileName == null ? "" : fileName);
        json.element("path", path == null ? "" : path);
        json.element("length", length);
        return json;
    }
}
