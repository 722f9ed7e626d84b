package net.tekinfo.remoting;

import net.sf.json.JSONObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.User;

/**
 * Stand-in for the TekInfo platform class MyInfo: what a logged-in client knows of
 * its user. BuildMyInfo makes the class named by the setting tekinfo.class.myinfo.
 */
public class MyInfo {

    public static final String JSON_MY_ID = "my_id";
    public static final String JSON_MY_CODE = "my_code";
    public static final String JSON_MY_NAME = "my_name";
    public static final String JSON_MY_ROLE = "my_role";

    private long id;
    private String code;
    private String name;
    private int role;
    private String tokenSecret;

    public MyInfo() {
    }

    public static MyInfo BuildMyInfo() {
        String className = TekInfo.getInstance().getTekInfoProperties().get("tekinfo.class.myinfo");
        if (className != null && !className.isEmpty()) {
            try {
                return (MyInfo) Class.forName(className).newInstance();
            } catch (Exception e) {
                TekInfo.getInstance().appendMessage(4, "MyInfo class " + className + ": " + e, 1);
            }
        }
        return new MyInfo();
    }

    /**
     * Fill from the host's user.
     * @param host
     */
    public void initial(Host host) {
        User user = host == null ? null : host.getUser();
        if (user == null) return;
        id = user.getId();
        code = user.getCode();
        name = user.getName();
        role = user.getRole();
    }

    public void setInfo(JSONObject info) {
        if (info == null) return;
        id = info.containsKey(JSON_MY_ID) ? info.getLong(JSON_MY_ID) : 0;
        code = info.optString(JSON_MY_CODE, null);
        name = info.optString(JSON_MY_NAME, null);
        role = info.containsKey(JSON_MY_ROLE) ? info.getInt(JSON_MY_ROLE) : 0;
    }

    public JSONObject toJSON(boolean retrieveRest) {
        JSONObject json = new JSONObject();
        json.element(JSON_MY_ID, id + "");
        json.element(JSON_MY_CODE, code == null ? "" : code);
        json.element(JSON_MY_NAME, name == null ? "" : name);
        json.element(JSON_MY_ROLE, role + "");
        return json;
    }

    public void setTokenSecret(String tokenSecret) {
        this.tokenSecret = tokenSecret;
    }
}
