package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class Unit:
 * one field (column) of a command's form or list.
 */
public class Unit {

    private String name;
    private boolean editable = true;

    public Unit(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
