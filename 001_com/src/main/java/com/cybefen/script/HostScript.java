/*
 * Holds one HostScript record as typed fields and converts it to and from a StringHash keyed by
 * the FIELD_ constants. setInfo parses the string map, converting the group, owner, id and status
 * entries to numbers, and getInfo writes the same keys back onto the map built by the superclass,
 * so the two round-trip. The group and owner objects are loaded from the host only when first
 * asked for, then cached until their ID changes. GetHostScript reads one record by ID through the
 * host and wraps it in a new instance.
 */
package com.cybefen.script;

import com.cybefen.group.Group;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public final class HostScript extends ObjectStructure {
    public static final String OBJECT = "HostScript";
    public static final String FIELD_ID = "host_script_id";
    public static final String FIELD_CODE = "host_script_code";
    public static final String FIELD_NAME = "host_script_name";
    public static final String FIELD_GROUP = "host_script_group";
    public static final String FIELD_TAG = "host_script_tag";
    public static final String FIELD_COLOR = "host_script_color";
    public static final String FIELD_SERVICES = "host_script_services";
    public static final String FIELD_STATUS = "host_script_status";
    /**
     * Values stored in the status field: 0, -1 and 1. setInfo assigns whatever integer the map
     * yields, so other values are not rejected.
     */
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_APPLY = -1;
    public static final int STATUS_VALID = 1;
    public static final String FIELD_REMARK = "host_script_remark";
    public static final String FIELD_OWNER = "host_script_owner";
    public static final String FIELD_MIME = "host_script_mime";
    public static final String FIELD_LENGTH = "host_script_length";

    private long id;
    private String code;
    private String name;
    private long groupId;
    /**
     * Cache for getgroup; it is cleared by setgroupId so that a changed ID is never paired with a
     * stale Group.
     */
    private Group group;
    private String tag;
    private String color;
    private String services;
    private int status;
    private String remark;
    private long ownerId;
    /**
     * Cache for getowner, cleared by setownerId just as group is cleared by setgroupId.
     */
    private User owner;
    private String mime;
    /**
     * Kept as a string; setInfo copies it without parsing and getInfo writes it back as-is.
     */
    private String length;

    public HostScript() {

    }

    public HostScript(StringHash info) {
        super(info);
    }

    /**
     * The superclass receives the map first, even when it is null; only the typed fields are then
     * skipped on a null map.
     */
    public void setInfo(StringHash info) {
        super.setInfo(info);
        if(info == null)
            return;
        setid(DataUtility.StringToLong(info.get(FIELD_ID)));
        setcode(info.get(FIELD_CODE));
        setname(info.get(FIELD_NAME));
        setgroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
        settag(info.get(FIELD_TAG));
        setcolor(info.get(FIELD_COLOR));
        setservices(info.get(FIELD_SERVICES));
        setstatus(DataUtility.StringToInt(info.get(FIELD_STATUS)));
        setremark(info.get(FIELD_REMARK));
        setownerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
        setmime(info.get(FIELD_MIME));
        setlength(info.get(FIELD_LENGTH));
    }

    /**
     * If the superclass returns null, nothing is added and null is returned. Group and owner are
     * written as their IDs, not as the loaded objects.
     */
    public StringHash getInfo() {
        StringHash info = super.getInfo();

        if(info != null) {
            info.put(FIELD_ID, getid());
            info.put(FIELD_CODE, getcode());
            info.put(FIELD_NAME, getname());
            info.put(FIELD_GROUP, getgroupId());
            info.put(FIELD_TAG, gettag());
            info.put(FIELD_COLOR, getcolor());
            info.put(FIELD_SERVICES, getservices());
            info.put(FIELD_STATUS, getstatus());
            info.put(FIELD_REMARK, getremark());
            info.put(FIELD_OWNER, getownerId());
            info.put(FIELD_MIME, getmime());
            info.put(FIELD_LENGTH, getlength());
        }
        return info;
    }

    // Right bit masks: base rights for everyone, extended rights for normal users
    protected int _getRight(Host host, User user) {
        // Every user starts with 35 (0x23).
        int right = 35;

        if(user != null && user.isNormalUser(host)) {
            right |= 4;
            // 0xff already covers bits 0 to 7, so ORing in 4 and 0x58 changes nothing: a normal
            // user gets 255, anyone else gets 35.
            right |= 0xff;
            right |= 0x58;
        }
        return right;
    }

    public void setid(long id) {
        this.id = id;
    }

    public long getid() {
        return id;
    }

    public void setcode(String code) {
        this.code = code;
    }

    public String getcode() {
        return code;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getname() {
        return name;
    }

    public void setgroupId(long groupId) {
        this.groupId = groupId;
        group = null;
    }

    public long getgroupId() {
        return groupId;
    }

    /**
     * Loads the group on the first call and caches it. Later calls return the cached object even
     * if a different host is passed; if the lookup returns null, it is retried on the next call.
     */
    public Group getgroup(Host host) {
        if(group == null)
            group = Group.GetGroup(host, getgroupId());
        return group;
    }

    public void settag(String tag) {
        this.tag = tag;
    }

    public String gettag() {
        return tag;
    }

    public void setcolor(String color) {
        this.color = color;
    }

    public String getcolor() {
        return color;
    }

    public void setservices(String services) {
        this.services = services;
    }

    public String getservices() {
        return services;
    }

    public void setstatus(int status) {
        this.status = status;
    }

    public int getstatus() {
        return status;
    }

    public void setremark(String remark) {
        this.remark = remark;
    }

    public String getremark() {
        return remark;
    }

    public void setownerId(long ownerId) {
        this.ownerId = ownerId;
        owner = null;
    }

    public long getownerId() {
        return ownerId;
    }

    /**
     * Same lazy caching as getgroup: the host is used only while nothing is cached, and a null
     * result causes the lookup to be repeated.
     */
    public User getowner(Host host) {
        if(owner == null)
            owner = User.GetUser(host, getownerId());
        return owner;
    }

    public void setmime(String mime) {
        this.mime = mime;
    }

    public String getmime() {
        return mime;
    }

    public void setlength(String length) {
        this.length = length;
    }

    public String getlength() {
        return length;
    }

    public String getObjectName() {
        return OBJECT;
    }

    /**
     * Returns null in four cases: a null host, ID 0, no object registered under "HostScript" on
     * the host, or no stored info for the ID.
     */
    public static HostScript GetHostScript(Host host, long hostscriptId) {
        if(host == null || hostscriptId == 0)
            return null;
        HostScript hostscript = null;
        TObject tobject = host.getObject(OBJECT);

        if(tobject != null) {
            StringHash info = host.getInfo(tobject, hostscriptId);
            if(info != null)
                hostscript = new HostScript(info);
        }
        return hostscript;
    }
}
