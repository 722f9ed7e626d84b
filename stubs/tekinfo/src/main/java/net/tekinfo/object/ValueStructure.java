package net.tekinfo.object;

/**
 * Stand-in for the TekInfo platform class ValueStructure: a value and its label.
 */
public class ValueStructure {

    private String name;
    private String value;

    public ValueStructure(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
