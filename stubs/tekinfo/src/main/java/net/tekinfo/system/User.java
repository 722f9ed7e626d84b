package net.tekinfo.system;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class User: a user of the program,
 * with its roles (bits of user_role; 0 is an ordinary user) and status
 * (user_status below 0 is a stopped user). The supervisor is the user whose
 * code is tekinfo.supervisor.code of the settings. Users are made of the class of the
 * setting tekinfo.class.user, else of the structure class that the User definition names.
 */
public class User extends ObjectStructure {

    public static final String OBJECT = "User";
    public static final String FIELD_ID = "user_id";
    public static final String FIELD_CODE = "user_code";
    public static final String FIELD_NAME = "user_name";
    public static final String FIELD_PASSWORD = "user_password";
    public static final String FIELD_ROLE = "user_role";
    public static final String FIELD_STATUS = "user_status";

    public static final int ROLE_AUDITOR = 0x01;
    public static final int ROLE_CUSTOMER_SERVICE = 0x02;
    public static final int ROLE_MANAGER = 0x04;
    public static final int ROLE_RIGHT_MANAGER = 0x08;
    public static final int ROLE_SYSTEM = 0x10;

    private int role;
    private int status;
    private String password;
    private String fileHome;

    public User() {
        super();
    }

    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info == null) return;
        role = DataUtility.StringToInt(info.get(FIELD_ROLE));
        status = DataUtility.StringToInt(info.get(FIELD_STATUS));
        password = info.get(FIELD_PASSWORD);
    }

    public StringHash getInfo() {
        StringHash info = super.getInfo();
        info.put(FIELD_ROLE, role);
        info.put(FIELD_STATUS, status);
        return info;
    }

    public String getObjectName() {
        return OBJECT;
    }

    protected int _getRight(Host host, User user) {
        if (user != null && user.getId() == getId()) return 0x03;
        return 0;
    }

    public int getRole() {
        return role;
    }

    public boolean isNormalUser(Host host) {
        return getId() != 0 && !isStopUser(host);
    }

    public boolean isStopUser(Host host) {
        return status < 0;
    }

    public boolean isSupervisor(Host host) {
        if (!isNormalUser(host) || host == null || getCode() == null) return false;
        return getCode().equals(host.getTekInfoProperties().get("tekinfo.supervisor.code"));
    }

    public boolean isAuditorRole() {
        return (role & ROLE_AUDITOR) != 0;
    }

    public boolean isCustomerServiceRole() {
        return (role & ROLE_CUSTOMER_SERVICE) != 0;
    }

    public boolean isManagerRole() {
        return (role & ROLE_MANAGER) != 0;
    }

    public boolean isRightManagerRole() {
        return (role & ROLE_RIGHT_MANAGER) != 0;
    }

    public boolean isSystemRole() {
        return (role & ROLE_SYSTEM) != 0;
    }

    public String getFileHome() {
        return fileHome;
    }

    public void setFileHome(String fileHome) {
        this.fileHome = fileHome;
    }

    /**
     * Is the password the user's.
     * @param password
     * @return
     */
    public boolean isPassword(String password) {
        return password != null && this.password != null && this.password.equals(Digest(password));
    }

    public static User GetUser(Host host, long id) {
        if (host == null || id == 0) return null;
        return GetUser(host, host.getInfo(host.getObject(OBJECT), id));
    }

    /**
     * The user bound to a sign-on token (user_tokenSecret) of a client.
     */
    public static User GetUser(Host host, long clientId, String tokenSecret) {
        if (host == null || tokenSecret == null || tokenSecret.isEmpty()) return null;
        Condition condition = new Condition();
        condition.add("user_tokenSecret", tokenSecret);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        return obs == null || obs.length == 0 ? null : GetUser(host, (StringHash) obs[0]);
    }

    /**
     * Add a user that signed on: its code and name are the sign-on name, bound to the token.
     */
    public static User AddUser(Host host, String name, String password, String tokenSecret, long clientId,
            net.tekinfo.remoting.TokenResult result) {
        if (host == null || name == null || name.isEmpty()) return null;
        StringHash info = new StringHash();
        info.put(FIELD_CODE, GetUser(host, name) == null ? name : name + "@" + clientId + "-" + System.currentTimeMillis());
        info.put(FIELD_NAME, name);
        if (password != null && !password.isEmpty()) info.put(FIELD_PASSWORD, Digest(password));
        info.put("user_tokenSecret", tokenSecret);
        info.put("user_client", clientId);
        long id = host.addInfo(host.getObject(OBJECT), info);
        if (id == 0 && result != null) result.appendln(host.getForegroundMessage(true));
        return id == 0 ? null : GetUser(host, id);
    }

    public static User GetUser(Host host, String code) {
        if (host == null || code == null || code.isEmpty()) return null;
        Condition condition = new Condition();
        condition.add(FIELD_CODE, code);
        condition.setCount(1);
        Object[] obs = host.search(host.getObject(OBJECT), condition);
        if (obs == null || obs.length == 0) return null;
        return GetUser(host, (StringHash) obs[0]);
    }

    /**
     * A user from its record, of the structure class of the User definition.
     * @param host
     * @param info
     * @return
     */
    public static User GetUser(Host host, StringHash info) {
        if (info == null) return null;
        User user = null;
        TObject tobject = host == null ? null : host.getObject(OBJECT);
        String className = host == null ? null : host.getTekInfoProperties().get("tekinfo.class.user");
        if ((className == null || className.isEmpty()) && tobject != null) className = tobject.getStructureClass();
        try {
            if (className != null) user = (User) Class.forName(className).newInstance();
        } catch (Exception e) {
            if (host != null) host.backgroundMessage(4, "User class: " + e.getMessage(), 1);
        }
        if (user == null) user = new User();
        user.setInfo(info);
        return user;
    }

    /**
     * SHA-256 of a password, in hex.
     * @param password
     * @return
     */
    public static String Digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
