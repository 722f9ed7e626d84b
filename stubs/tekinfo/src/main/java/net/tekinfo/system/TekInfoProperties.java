package net.tekinfo.system;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the TekInfo platform class TekInfoProperties:
 * the settings of tekinfo.properties on the class path (UTF-8);
 * a system property (-D) of the same name overrides a key.
 */
public class TekInfoProperties {

    public static final String FILE = "tekinfo.properties";

    private Properties properties = new Properties();
    private boolean valid = false;

    public TekInfoProperties() {
        InputStream is = TekInfoProperties.class.getClassLoader().getResourceAsStream(FILE);
        if (is != null) {
            try {
                Reader reader = new InputStreamReader(is, "UTF-8");
                properties.load(reader);
                reader.close();
                valid = true;
            } catch (Exception e) {
                System.err.println("TekInfo: " + FILE + " " + e.getMessage());
            }
        }
    }

    public boolean isValid() {
        return valid || System.getProperty("tekinfo.db.url") != null;
    }

    /**
     * The value of a key; the attribute names the part of it ("value", "path")
     * and is kept for the callers: a key has one value here.
     * @param key
     * @param attribute
     * @return
     */
    public String get(String key, String attribute) {
        return get(key);
    }

    public String get(String key) {
        String value = System.getProperty(key);
        if (value == null) value = properties.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * The keys that start with the prefix, of the file and of the system properties.
     * @param prefix
     * @return
     */
    public java.util.Set<String> getKeys(String prefix) {
        java.util.Set<String> keys = new java.util.TreeSet<String>();
        for (String key : properties.stringPropertyNames()) if (key.startsWith(prefix)) keys.add(key);
        for (String key : System.getProperties().stringPropertyNames()) if (key.startsWith(prefix)) keys.add(key);
        return keys;
    }

    public String get(String key, String attribute, String defaultValue) {
        String value = get(key, attribute);
        return value == null || value.isEmpty() ? defaultValue : value;
    }
}
