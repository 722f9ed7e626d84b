package net.tekinfo.remoting;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform class BlobResult: an answer that hands back files.
 */
public class BlobResult extends Result {

    private Blob[] blobs;

    public void setBlobs(Blob[] blobs) {
        this.blobs = blobs;
    }

    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (blobs != null) {
            JSONArray array = new JSONArray();
            for (Blob blob : blobs) array.add(blob.toJSON());
            json.element("blobs", array);
        }
        return json;
    }
}
