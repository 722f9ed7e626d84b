package net.tekinfo.remoting;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform class Record: one record of an answer, its id, name and fields.
 */
public class Record {

    private String id;
    private String name;
    private Field[] fields;

    public void setId(String id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = String.valueOf(id);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Field[] getFields() {
        return fields;
    }

    public void setFields(Field[] fields) {
        this.fields = fields;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.element("id", id == null ? "" : id);
        json.element("name", name == null ? "" : name);
        JSONArray array = new JSONArray();
        if (fields != null) {
            for (Field field : fields) array.add(field.toJSON());
        }
        json.element("fields", array);
        return json;
    }
}
