package net.tekinfo.object;

import net.tekinfo.system.Credentials;
import net.tekinfo.system.Host;
import net.tekinfo.system.TekInfo;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Stand-in for the TekInfo platform class ObjectStructure:
 * one record of an object; the id, code and name columns are
 * those named by the object's definition.
 */
public abstract class ObjectStructure {

    protected User[] informUsers;

    private long id;
    private String code;
    private String name;
    private long modifyTime;
    private String modifyIp;

    public ObjectStructure() {
    }

    public ObjectStructure(StringHash info) {
        setInfo(info);
    }

    /**
     * Name of the object (TObject) of the record.
     * @return
     */
    public abstract String getObjectName();

    /**
     * Rights of the user on this record.
     * @param host
     * @param user
     * @return
     */
    protected abstract int _getRight(Host host, User user);

    /**
     * Rights of the user's system role: the supervisor and system users have all rights.
     * @param host
     * @param user
     * @return
     */
    protected int _getSystemRoleRight(Host host, User user) {
        if (user != null && user.isNormalUser(host) && (user.isSupervisor(host) || user.isSystemRole())) return 255;
        return 0;
    }

    /**
     * Rights of the host's user on this record.
     * @param host
     * @return
     */
    public int getRight(Host host) {
        User user = host == null ? null : host.getUser();
        if (user == null) return getAnonymousRight(host, host == null ? null : host.getCredentials());
        return _getRight(host, user) | _getSystemRoleRight(host, user);
    }

    /**
     * Rights of a visitor who is not logged in.
     * @param host
     * @param credentials
     * @return
     */
    public int getAnonymousRight(Host host, Credentials credentials) {
        return _getRight(host, null);
    }

    /**
     * A record of an object as its structure class.
     * @param host
     * @param objectName
     * @param id
     * @return
     */
    public static ObjectStructure[] GetObjectStructures(Host host, String objectName, String[] ids) {
        if (ids == null) return null;
        java.util.List<ObjectStructure> list = new java.util.ArrayList<ObjectStructure>();
        for (String id : ids) {
            ObjectStructure structure = GetObjectStructure(host, objectName, DataUtility.StringToLong(id));
            if (structure != null) list.add(structure);
        }
        return list.toArray(new ObjectStructure[0]);
    }

    public static ObjectStructure GetObjectStructure(Host host, String objectName, long id) {
        if (host == null || objectName == null || id == 0) return null;
        TObject tobject = host.getObject(objectName);
        StringHash info = tobject == null ? null : host.getInfo(tobject, id);
        if (info == null || tobject.getStructureClass() == null) return null;
        if (User.OBJECT.equals(objectName)) return User.GetUser(host, info);
        try {
            return (ObjectStructure) Class.forName(tobject.getStructureClass()).getConstructor(StringHash.class)
                    .newInstance(info);
        } catch (Exception e) {
            host.backgroundMessage(4, "GetObjectStructure " + objectName + ": " + e, 1);
            return null;
        }
    }

    protected TObject getTObject() {
        return TekInfo.getInstance().getObject(getObjectName());
    }

    public void setInfo(StringHash info) {
        if (info == null) return;
        TObject tobject = getTObject();
        if (tobject == null) return;
        if (tobject.getIdentity() != null) id = DataUtility.StringToLong(info.get(tobject.getIdentity()));
        if (tobject.getCodeIdentity() != null) code = info.get(tobject.getCodeIdentity());
        if (tobject.getNameIdentity() != null) name = info.get(tobject.getNameIdentity());
        modifyTime = DataUtility.StringToLong(info.get("modifyTime"));
        modifyIp = info.get("modifyIp");
    }

    /**
     * Time of the record's last change (column modifyTime).
     * @return
     */
    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * Address of the record's last change (column modifyIp).
     * @return
     */
    public String getModifyIp() {
        return modifyIp;
    }

    public StringHash getInfo() {
        StringHash info = new StringHash();
        TObject tobject = getTObject();
        if (tobject != null) {
            if (tobject.getIdentity() != null) info.put(tobject.getIdentity(), id);
            if (tobject.getCodeIdentity() != null) info.put(tobject.getCodeIdentity(), code);
            if (tobject.getNameIdentity() != null) info.put(tobject.getNameIdentity(), name);
        }
        return info;
    }

    /**
     * The owner of the record: the user named by the owner column of the definition.
     * @param host
     * @return
     */
    public User getOwnerUser(Host host) {
        TObject tobject = getTObject();
        if (host == null || tobject == null || tobject.getOwnerIdentity() == null) return null;
        return User.GetUser(host, DataUtility.StringToLong(getInfo().get(tobject.getOwnerIdentity())));
    }

    /**
     * The users to tell about the record: its owner.
     * @param host
     * @return
     */
    public User[] getInformUsers(Host host) {
        if (informUsers == null) {
            User owner = getOwnerUser(host);
            if (owner != null) informUsers = new User[] { owner };
        }
        return informUsers;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
