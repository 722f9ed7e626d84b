package net.tekinfo.system;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import net.tekinfo.object.TObject;

/**
 * Stand-in for the TekInfo platform class TekInfo: the running platform.
 * At its first use it reads the settings, runs every schema.sql on the class path,
 * reads every objects.xml (dom4j) and adds the first supervisor of the settings.
 * Each thread keeps its own database connection.
 */
public class TekInfo {

    private static TekInfo instance = null;

    private TekInfoProperties properties;
    private LocaleManager localeManager;
    private Map<String, TObject> objects = new LinkedHashMap<String, TObject>();
    private ThreadLocal<Connection> connections = new ThreadLocal<Connection>();
    private java.util.List<net.tekinfo.service.IpsayService> services = new java.util.ArrayList<net.tekinfo.service.IpsayService>();

    private TekInfo() {
        properties = new TekInfoProperties();
        localeManager = new LocaleManager(Locale.CHINESE);
    }

    public static synchronized TekInfo getInstance() {
        if (instance == null) {
            instance = new TekInfo();
            try {
                instance.start();
            } catch (RuntimeException e) {
                instance = null;
                throw e;
            }
        }
        return instance;
    }

    private void start() {
        try {
            runSchemas();
            loadObjects();
        } catch (Exception e) {
            throw new IllegalStateException("TekInfo: start failed: " + e.getMessage(), e);
        }
        appendMessage(2, "TekInfo: started, " + objects.size() + " objects", 1);
    }

    /**
     * Add the supervisor of the settings (tekinfo.supervisor.code/password) if it is absent.
     */
    void addSupervisor() {
        String code = properties.get("tekinfo.supervisor.code");
        String password = properties.get("tekinfo.supervisor.password");
        if (code == null || code.isEmpty() || password == null || password.isEmpty()) return;
        Host host = new Host(null, 0, this);
        if (User.GetUser(host, code) == null) {
            net.tekinfo.util.StringHash info = new net.tekinfo.util.StringHash();
            info.put("user_code", code);
            info.put("user_name", code);
            info.put("user_password", User.Digest(password));
            info.put("user_role", User.ROLE_AUDITOR | User.ROLE_CUSTOMER_SERVICE | User.ROLE_MANAGER
                    | User.ROLE_RIGHT_MANAGER);
            host.addInfo(getObject("User"), info);
        }
    }

    private void runSchemas() throws Exception {
        Enumeration<URL> urls = getClass().getClassLoader().getResources("schema.sql");
        Connection connection = getConnection();
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            InputStream is = url.openStream();
            Scanner scanner = new Scanner(is, "UTF-8").useDelimiter(";\\s*(\\r?\\n|$)");
            Statement statement = connection.createStatement();
            try {
                while (scanner.hasNext()) {
                    String sql = scanner.next().replaceAll("(?m)^\\s*--.*$", "").trim();
                    if (!sql.isEmpty()) statement.execute(sql);
                }
            } finally {
                statement.close();
                scanner.close();
            }
        }
    }

    private void loadObjects() throws Exception {
        Enumeration<URL> urls = getClass().getClassLoader().getResources("objects.xml");
        Connection connection = getConnection();
        while (urls.hasMoreElements()) {
            Document document = new SAXReader().read(urls.nextElement());
            for (Iterator<?> it = document.getRootElement().elementIterator("object"); it.hasNext();) {
                TObject tobject = new TObject((Element) it.next());
                tobject.loadColumns(connection.getMetaData(), connection.getCatalog());
                objects.put(tobject.getName(), tobject);
            }
        }
        addSupervisor();
        addSystemClient();
    }

    /**
     * Add the system client of the settings (tekinfo.system.client) if it is absent.
     */
    private void addSystemClient() {
        String code = properties.get("tekinfo.system.client");
        Host host = new Host(null, 0, this);
        if (code == null || code.isEmpty() || Client.GetSystemClient(host) != null) return;
        net.tekinfo.util.StringHash info = new net.tekinfo.util.StringHash();
        info.put("client_code", code);
        info.put("client_name", code);
        host.addInfo(getObject(Client.OBJECT), info);
    }

    /**
     * Start the services of the settings: tekinfo.service.N.class (N from 1 on),
     * tekinfo.service.N.period (seconds, 60 unless given), tekinfo.service.N.param.&lt;name&gt;.
     */
    public synchronized void startServices() {
        for (int n = 1; properties.get("tekinfo.service." + n + ".class") != null; n++) {
            String prefix = "tekinfo.service." + n + ".";
            try {
                net.tekinfo.service.IpsayService service = (net.tekinfo.service.IpsayService) Class
                        .forName(properties.get(prefix + "class")).newInstance();
                long period = net.tekinfo.util.DataUtility.StringToLong(properties.get(prefix + "period"));
                service.setPeriod((period > 0 ? period : 60) * 1000);
                for (String key : properties.getKeys(prefix + "param."))
                    service.setParameter(key.substring((prefix + "param.").length()), properties.get(key));
                service.start();
                services.add(service);
            } catch (Exception e) {
                appendMessage(4, "service " + properties.get(prefix + "class") + ": " + e, 1);
            }
        }
    }

    /**
     * Stop the services that run, each then closes.
     */
    public synchronized void stopServices() {
        for (net.tekinfo.service.IpsayService service : services) service.stop();
        services.clear();
    }

    /**
     * The connection of this thread to the database of the settings.
     * @return
     * @throws SQLException
     */
    public Connection getConnection() throws SQLException {
        Connection connection = connections.get();
        if (connection == null || !connection.isValid(2)) {
            connection = DriverManager.getConnection(properties.get("tekinfo.db.url"),
                    properties.get("tekinfo.db.user"), properties.get("tekinfo.db.password"));
            connections.set(connection);
        }
        return connection;
    }

    public TObject getObject(String name) {
        return name == null ? null : objects.get(name);
    }

    public TekInfoProperties getTekInfoProperties() {
        return properties;
    }

    public LocaleManager getLocaleManager() {
        return localeManager;
    }

    public File getPathRoot() {
        return new File(properties.get("tekinfo.path.root", "path", System.getProperty("java.io.tmpdir")));
    }

    /**
     * The data folder (tekinfo.path.data, else data in the root folder).
     * @return
     */
    public File getDataDir() {
        String data = properties.get("tekinfo.path.data", "path");
        return data == null || data.isEmpty() ? new File(getPathRoot(), "data") : new File(data);
    }

    /**
     * The suffixes of text files (setting tekinfo.text.suffix, comma separated).
     * @return
     */
    public String[] getTextSuffix() {
        return properties.get("tekinfo.text.suffix", "value", "txt,htm,html,xml,csv,json,js,css").split("\\s*,\\s*");
    }

    /**
     * The page of the local login.
     * @return
     */
    public String getLocalLoginURL() {
        return properties.get("tekinfo.login.url", "value", "/servlet/login");
    }

    /**
     * A setting of the single-sign-on client: tekinfo.auth.client.&lt;key&gt;.
     */
    public String getAuthClientProperty(String key, boolean unused) {
        return properties.get("tekinfo.auth.client." + key);
    }

    public boolean isDebug() {
        return net.tekinfo.util.DataUtility.StringToBoolean(properties.get("tekinfo.locale.log.debug", "value"));
    }

    /**
     * Log a message: level 2 information, 3 warning, 4 error.
     * @param level
     * @param message
     * @param type
     */
    public void appendMessage(int level, String message, int type) {
        if (level < 2 && !isDebug()) return;
        String[] names = { "DEBUG", "DEBUG", "INFO", "WARN", "ERROR" };
        System.out.println("[" + names[Math.max(0, Math.min(level, 4))] + "] " + message);
    }
}
