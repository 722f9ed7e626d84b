/*
 * Catalog record scoped by two numeric owners, a group id and a user id. Both are parsed from the
 * StringHash with DataUtility.StringToLong and written back as longs in getInfo, while the type
 * stays a string. OrganizationCatalogOp builds its visibility filter on these two columns and
 * treats a record with both set to zero as shared.
 */
package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class OrganizationCatalog extends CodeStructure {

    public static final String OBJECT = "OrganizationCatalog";

    public static final String FIELD_ID = "catalog_id";
    public static final String FIELD_CODE = "catalog_code";

    public static final String FIELD_NAME = "catalog_name";
    public static final String OBJECT_DEFAULT = "default";

    public static final String FIELD_TYPE = "catalog_type";
    public static final String FIELD_GROUP = "catalog_group";
    public static final String FIELD_USER = "catalog_user";
    private String type;

    /**
     * Zero when the catalog is not tied to a group; OrganizationCatalogOp matches such rows as
     * shared only when userId is also zero.
     */
    private long groupId;

    private long userId;

    public OrganizationCatalog(StringHash info) {
        super(info);
    }

    @Override
    public void setInfo(StringHash info) {
        super.setInfo(info);
        if (info == null) {
            return;
        }
        setType(info.get(FIELD_TYPE));
        // Both ids go through StringToLong, so text columns become the numbers that the query
        // filter compares against.
        setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
        setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
    }

    @Override
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_TYPE, getType());
            // Writes the parsed long values back, not the original strings.
            info.put(FIELD_GROUP, getGroupId());
            info.put(FIELD_USER, getUserId());
        }
        return info;
    }

    /**
     * Same value for every host and user, so neither argument is consulted.
     */
    protected int _getRight(Host host, User user) {
        int right = 3;
        return right;
    }

    public String getCodeField() {
        return FIELD_CODE;
    }

    @Override
    public String getObjectName() {
        return OBJECT;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
