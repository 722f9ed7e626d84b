/*
 * Component record that links an organization and a group by numeric ids, with an integer type,
 * and loads the referenced Organization and Group from the Host on first request. Rights start at
 * a base value and rise for a normal user who owns the linked organization, so the permission
 * check depends on the organization lookup. The static finders read a component either by id or as
 * the first non-null row of a search by group, both from the host's OrganizationComponent object.
 */
package com.cybefen.organization;

import com.cybefen.group.Group;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class OrganizationComponent extends ObjectStructure {

    public static final String OBJECT = "OrganizationComponent";

    public static final String FIELD_ID = "component_id";
    public static final String FIELD_CODE = "component_code";
    public static final String FIELD_NAME = "component_name";

    public static final String FIELD_ORG = "component_organization";
    public static final String FIELD_GROUP = "component_group";
    public static final String FIELD_TYPE = "component_type";

    private long organizationId;

    /**
     * Filled by getOrganization on its first successful lookup and reused after that.
     */
    private Organization organization;

    private long groupId;
    private Group group;

    private int type;

    public OrganizationComponent(StringHash info) {
        super(info);
    }

    @Override
    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info == null) {
            return;
        }
        // Ids and type arrive as text and are parsed with DataUtility, so getInfo writes numbers
        // back.
        setOrganizationId(DataUtility.StringToLong(info.get(FIELD_ORG)));
        setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
        setType(DataUtility.StringToInt(info.get(FIELD_TYPE)));
    }

    @Override
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_ORG, getOrganizationId());
            info.put(FIELD_GROUP, getGroupId());
            info.put(FIELD_TYPE, getType());
        }
        return info;
    }

    protected int _getRight(Host host, User user) {
        int right = 3;
        // Only normal users are compared with the owner; a null or other user keeps 3. For
        // example, user 12 owning the linked organization gets 28, while user 13 gets 3.
        if (user != null && user.isNormalUser(host)) {
            Organization org = getOrganization(host);
            // the owner of the organization gets extended rights
            if (org != null && org.getOwnerId() == user.getId()) {
                right = 28;
            }
        }
        return right;
    }

    @Override
    public String getObjectName() {
        return OBJECT;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    /**
     * Looks up the organization with the given host on the first call and keeps the result. A null
     * result leaves the field null, so the lookup is tried again on the next call.
     */
    public Organization getOrganization(Host host) {
        if (organization == null) {
            organization = Organization.GetOrganization(host, organizationId);
        }
        return organization;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    /**
     * Same caching as getOrganization: a found group is kept, and a null result is looked up again
     * next time.
     */
    public Group getGroup(Host host) {
        if (group == null) {
            group = Group.GetGroup(host, groupId);
        }
        return group;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public static OrganizationComponent GetComponent(Host host, long id) {
        // Id 0 is treated as no record and is never looked up.
        if (host == null || id == 0) {
            return null;
        }
        OrganizationComponent component = null;
        TObject tobject = host.getObject(OBJECT);
        if (tobject != null) {
            // Fetches the stored row for this id. A null row gives null rather than an empty
            // component.
            StringHash info = host.getInfo(tobject, id);
            if (info != null) {
                component = new OrganizationComponent(info);
            }
        }
        return component;
    }

    public static OrganizationComponent GetGroupComponent(Host host, long group) {
        if (host == null || group == 0) {
            return null;
        }
        TObject tobject = host.getObject(OBJECT);
        if (tobject == null) {
            // A missing object definition is reported to the user through a localized message
            // before returning null.
            StringBuilder error = new StringBuilder();
            error.append(OBJECT).append(":");
            error.append(host.getLocaleManager().getString("message.error.objectNotFound"));
            host.foregroundMessage(error.toString());
            return null;
        }
        Condition condition = new Condition();
        condition.add(FIELD_GROUP, group);
        // Caps the search at 20 rows, although only the first non-null row is used.
        condition.setCount(20);
        Object[] obs = host.search(tobject, condition);
        if (obs == null || obs.length <= 0) {
            return null;
        }
        // Null entries are skipped. When several components share a group, whichever row the
        // search returns first wins.
        for (Object obj : obs) {
            if (obj != null) {
                return new OrganizationComponent((StringHash) obj);
            }
        }
        return null;
    }
}
