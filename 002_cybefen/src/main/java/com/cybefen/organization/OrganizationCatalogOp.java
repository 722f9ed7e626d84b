/*
 * Query handler for OrganizationCatalog records that narrows searches to the catalogs the caller
 * may see. getObjectCondition appends a visibility clause to the base condition. getCondition
 * keeps the group property out of the per-property filter, so only that clause decides which
 * groups match. getCodeStructure and getOrganizationCatalog turn rows into OrganizationCatalog
 * objects.
 */
package com.cybefen.organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class OrganizationCatalogOp extends CodeStructureOp {

    public OrganizationCatalogOp(Host host) {
        super(host);
    }

    public OrganizationCatalogOp(String tokenCode, String ip, MessageListener listener) {
        super(tokenCode, ip, listener);
    }

    public OrganizationCatalogOp(String tokenCode, String ip, StringHash para, MessageListener listener) {
        super(tokenCode, ip, para, listener);
    }

    @Override
    public String getObjectName() {
        return OrganizationCatalog.OBJECT;
    }

    public CodeStructure getCodeStructure(StringHash info) {
        return getOrganizationCatalog(info);
    }

    @Override
    protected Condition getObjectCondition(TObject tobject, StringHash para) {
        // Builds (catalog_group=0 AND catalog_user=0) and then adds OR terms. For example, a
        // normal user with id 7 and para catalog_group=5 gives (catalog_group=0 AND
        // catalog_user=0) OR catalog_user=7 OR catalog_group=5.
        Condition condition = super.getObjectCondition(tobject, para);
        if (condition != null) {
            StringBuilder sql = new StringBuilder();
            sql.append("(");
            sql.append(OrganizationCatalog.FIELD_GROUP).append("=0");
            sql.append(" AND ");
            sql.append(OrganizationCatalog.FIELD_USER).append("=0");
            sql.append(")");
            User user = getUser();
            // A null user or a user that is not normal gets no personal term, so this clause
            // admits only shared catalogs and the requested group.
            if (user != null && user.isNormalUser(getHost())) {
                sql.append(" OR ");
                sql.append(OrganizationCatalog.FIELD_USER).append("=").append(user.getId());
            }
            // A group value that StringToLong reads as 0 adds no group term.
            long groupId = DataUtility.StringToLong(para.get(OrganizationCatalog.FIELD_GROUP));
            if (groupId != 0) {
                sql.append(" OR ");
                sql.append(OrganizationCatalog.FIELD_GROUP).append("=").append(groupId);
            }
            condition.addCommand(sql.toString());
        }
        return condition;
    }

    @Override
    protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
        if (property != null && value != null && condition != null) {
            String name = property.getName();
            if (name != null && !name.isEmpty()) {
                // Type is matched exactly by adding it to the condition. The base method below
                // still runs afterwards.
                if (name.equals(OrganizationCatalog.FIELD_TYPE)) {
                    condition.add(name, value);
                } else if (name.equals(OrganizationCatalog.FIELD_GROUP)) {
                    // Returning here skips the base method, so the group value takes effect only
                    // through the OR term in getObjectCondition.
                    return;
                }
            }
        }
        super.getCondition(tobject, property, value, condition);
    }

    public OrganizationCatalog getOrganizationCatalog(StringHash info) {
        if (info != null) {
            return new OrganizationCatalog(info);
        }
        return null;
    }

    protected int _getRight() {
        return 3;
    }
}
