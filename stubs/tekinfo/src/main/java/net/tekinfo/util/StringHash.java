package net.tekinfo.util;

import java.util.LinkedHashMap;

/**
 * Stand-in for the TekInfo platform class StringHash:
 * a record or a parameter set, column name to text value.
 * Numbers and flags are kept as their text ("12", "1"/"0").
 */
public class StringHash extends LinkedHashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public StringHash() {
        super();
    }

    public String put(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, double value) {
        return put(key, String.valueOf(value));
    }

    public String put(String key, boolean value) {
        return put(key, value ? "1" : "0");
    }

    /**
     * An independent copy of this hash.
     * @return
     */
    public StringHash getCopy() {
        StringHash copy = new StringHash();
        copy.putAll(this);
        return copy;
    }
}
