package net.tekinfo.remoting;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stand-in for the TekInfo platform class Field: one field of a record as
 * the client gets it: name, value, the value shown, the label (display)
 * and the options (selects, with their shows).
 */
public class Field {

    private String name;
    private String value;
    private String show;
    private String display;
    private String[] shows;
    private String[] selects;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(long value) {
        this.value = String.valueOf(value);
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String[] getShows() {
        return shows;
    }

    public void setShows(String[] shows) {
        this.shows = shows;
    }

    public String[] getSelects() {
        return selects;
    }

    public void setSelects(String[] selects) {
        this.selects = selects;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.element("name", name);
        json.element("value", value == null ? "" : value);
        json.element("show", show == null ? "" : show);
        json.element("display", display == null ? "" : display);
        if (selects != null) json.element("selects", JSONArray.fromObject(selects));
        if (shows != null) json.element("shows", JSONArray.fromObject(shows));
        return json;
    }
}
