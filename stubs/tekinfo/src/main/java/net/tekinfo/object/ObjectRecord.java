package net.tekinfo.object;

import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectRecord: the log of what was done to
 * records (object ObjectRecord): name, object, record id, command, remark, by whom, when, from where.
 */
public class ObjectRecord extends ObjectStructure {

    public static final String OBJECT = "ObjectRecord";

    private String remark;

    public ObjectRecord(StringHash info) {
        super(info);
    }

    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info != null) remark = info.get("record_remark");
    }

    public String getRemark() {
        return remark;
    }

    public String getObjectName() {
        return OBJECT;
    }

    protected int _getRight(Host host, User user) {
        return 0;
    }

    /**
     * Write a log row; the user, time, address and system of the host are filled in.
     * @param host
     * @param info
     * @return its id, 0 on failure
     */
    public static long AddRecord(Host host, StringHash info) {
        if (host == null || info == null) return 0;
        StringHash record = info.getCopy();
        User user = host.getUser();
        if (record.get("record_user") == null) record.put("record_user", user == null ? 0 : user.getId());
        if (record.get("record_userdisplay") == null && user != null) record.put("record_userdisplay", user.getName());
        if (record.get("record_time") == null) record.put("record_time", host.currentTimeMillis());
        if (record.get("record_ip") == null) record.put("record_ip", host.getClientIp());
        if (record.get("record_os") == null) record.put("record_os", host.getClientOs());
        return host.addInfo(host.getObject(OBJECT), record);
    }
}
