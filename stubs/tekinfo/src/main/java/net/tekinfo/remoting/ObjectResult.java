package net.tekinfo.remoting;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform class ObjectResult: the answer about an
 * object's records, with the user's right and, for a list, the total as value.
 */
public class ObjectResult extends Result {

    private String objectName;
    private int right;
    private Record[] records;

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public Record[] getRecords() {
        return records;
    }

    public void setRecords(Record[] records) {
        this.records = records;
    }

    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (objectName != null) json.element("objectName", objectName);
        json.element("right", right);
        if (records != null) {
            JSONArray array = new JSONArray();
            for (Record record : records) {
                if (record != null) array.add(record.toJSON());
            }
            json.element("records", array);
        }
        return json;
    }
}
