package net.tekinfo.system;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.tekinfo.object.TObject;

/**
 * Stand-in for the TekInfo platform class LocaleManager:
 * the strings of the language (zh), UTF-8 properties files without extension.
 * The global ones are in net/tekinfo/resource/tekinfo_zh; an object's are in
 * &lt;package root&gt;/object/&lt;last package segment&gt;/&lt;Object&gt;_zh, beside its structure
 * class (com.cybefen.state.Country: com/cybefen/object/state/Country_zh).
 * A key an object's file lacks is looked up in the global file, then the key itself is answered.
 */
public class LocaleManager {

    public static final String GLOBAL = "net/tekinfo/resource/tekinfo";

    private Locale locale;
    private Map<String, Properties> files = new HashMap<String, Properties>();

    public LocaleManager(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getCharacterEncoding() {
        return "UTF-8";
    }

    /**
     * The mime type of a file by its name, with the name: "text/plain; name=a.txt".
     * @param fileName
     * @param unused
     * @return
     */
    public String getMimeTypeFromFileName(String fileName, Object unused) {
        if (fileName == null) return null;
        String type = java.net.URLConnection.guessContentTypeFromName(fileName);
        if (type == null) type = "application/octet-stream";
        if (type.startsWith("text/")) type += "; charset=" + getCharacterEncoding();
        return type + "; name=" + fileName;
    }

    public String getString(String key) {
        String value = getFile(GLOBAL).getProperty(key);
        return value == null ? key : value;
    }

    public String getObjectString(String objectName, String key) {
        String value = getFile(getObjectPath(objectName)).getProperty(key);
        return value == null ? getString(key) : value;
    }

    private String getObjectPath(String objectName) {
        TObject tobject = TekInfo.getInstance().getObject(objectName);
        String className = tobject == null ? null : tobject.getStructureClass();
        if (className == null || className.lastIndexOf('.') < 0) return GLOBAL;
        String[] packages = className.substring(0, className.lastIndexOf('.')).split("\\.");
        StringBuilder path = new StringBuilder();
        for (int i = 0; i < packages.length - 1 && i < 2; i++) path.append(packages[i]).append('/');
        path.append("object/").append(packages[packages.length - 1]).append('/').append(objectName);
        return path.toString();
    }

    private synchronized Properties getFile(String path) {
        Properties properties = files.get(path);
        if (properties == null) {
            properties = new Properties();
            InputStream is = LocaleManager.class.getClassLoader()
                    .getResourceAsStream(path + "_" + locale.getLanguage());
            if (is != null) {
                try {
                    InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                    properties.load(reader);
                    reader.close();
                } catch (Exception e) {
                    System.err.println("TekInfo: " + path + " " + e.getMessage());
                }
            }
            files.put(path, properties);
        }
        return properties;
    }
}
