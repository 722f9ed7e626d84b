/*
 * Operation handler for OrganizationComponent records that works out which organization the
 * current request concerns and uses it for both rights and insert checks. getOrganizationId tries
 * an organization_id parameter, then an organization_code parameter, and then derives the
 * organization code from the component's own code. The id and the Organization it finds are kept
 * in fields for later calls on the same instance. _getRight takes the organization's rights for
 * normal users. checkInfo refuses a new component that has no code, or whose group already has a
 * component under the same organization code prefix.
 */
package com.cybefen.organization;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class OrganizationComponentOp extends ObjectOp {

    /**
     * Both fields are filled lazily by getOrganizationId or getOrganization and then reused.
     */
    Organization organization;
    long organizationId;

    public OrganizationComponentOp(Host host) {
        super(host);
    }

    public OrganizationComponentOp(String tokenCode, String ip, StringHash para, MessageListener listener) {
        super(tokenCode, ip, para, listener);
    }

    protected int _getRight() {
        // A non-normal or null user keeps 3. A normal user gets the organization's own rights when
        // it is found and its status is not -1.
        int right = 3;
        User user = getUser();
        if (user != null && user.isNormalUser(getHost())) {
            Organization org = getOrganization();
            if (org != null && org.getStatus() != -1) {
                right = org.getRight(getHost());
            }
        }
        return right;
    }

    @Override
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        StringHash info = super.checkInfo(originInfo, checkInfo, isAdd);
        // Only inserts are checked further; otherwise the base result is returned unchanged.
        if (info != null && isAdd) {
            String mycode = info.get(OrganizationComponent.FIELD_CODE);
            if (mycode != null) {
                info = checkGroup(originInfo, info);
            } else {
                info = null; //component code is missing.
            }
        }
        return info;
    }

    private StringHash checkGroup(StringHash orginInfo, StringHash info) {
        // getInfoValue takes the group value from the original row and the incoming info. A group
        // of 0 skips the duplicate check.
        long groupId = DataUtility.StringToLong(getInfoValue(OrganizationComponent.FIELD_GROUP, orginInfo, new StringHash[]{info}));
        Organization org = getOrganization();
        if (groupId != 0 && org != null) {
            Condition condition = new Condition();
            // Counts components whose code starts with the organization code and that use this
            // group. For example, with organization code AB and group 4, an existing component
            // AB0003 in group 4 makes the total 1 and rejects the insert.
            condition.add(OrganizationComponent.FIELD_CODE, Condition.GetLikeValue(org.getCode(), getHost()) + "%", 9);
            condition.add(OrganizationComponent.FIELD_GROUP, groupId);
            int total = getHost().getTotalRecords(getObject(), condition);
            if (total > 0) {
                // The rejection is reported to the user, and returning null makes checkInfo return
                // null for this record.
                foregroundMessage(getLocaleObjectString("message.error.groupIsExist"));
                return null;
            }
        }
        return info;
    }

    private Organization getOrganization() {
        if (organization == null) {
            long id = getOrganizationId();
            // An id of 0 means no organization could be resolved, so no lookup is attempted and
            // null is returned.
            if (id != 0 && organization == null) {
                organization = Organization.GetOrganization(getHost(), id);
            }
        }
        return organization;
    }

    private long getOrganizationId() {
        // Resolution runs only while the id is still 0, so a lookup that found nothing is tried
        // again on the next call.
        if (this.organizationId == 0) {
            organizationId = DataUtility.StringToLong(getParameterValue("organization_id"));
            if (organizationId == 0) {
                String orgCode = getParameterValue("organization_code");
                if (orgCode != null && !orgCode.isEmpty()) {
                    // This branch also fills the organization field, so getOrganization needs no
                    // second lookup.
                    organization = Organization.GetOrganization(getHost(), orgCode);
                    if (organization != null) {
                        organizationId = organization.getId();
                    }
                }
            }
            // fall back to looking up the organization from the component code
            if (organizationId == 0) {
                Host host = getHost();
                TObject tobject = getObject();
                TObject orgObject = host.getObject("Organization");
                StringHash info = this.getObjectInfo();
                if (host != null && tobject != null && info != null && orgObject != null) {
                    AutoValue av = tobject.getAutoValue(OrganizationComponent.FIELD_CODE);
                    if (av != null) {
                        // The component code is split by the AutoValue digit count. With code
                        // AB0007 and 4 digits, substring(0, 2) gives the organization code AB.
                        int digit = av.getDigit();
                        String code = info.get(OrganizationComponent.FIELD_CODE);
                        // A code no longer than the digit count has no prefix, so the id stays 0.
                        if (code != null && code.length() > digit) {
                            String orgcode = code.substring(0, code.length() - digit);
                            Condition condition = new Condition();
                            condition.add("organization_code", orgcode);
                            condition.setOrder("organization_code");
                            Object obs[] = host.search(orgObject, condition);
                            if (obs != null && obs.length > 0) {
                                // Results are ordered by organization_code, and the first non-null
                                // row sets both the organization and its id.
                                for (int i = 0; i < obs.length; i++) {
                                    StringHash orginfo = (StringHash) obs[i];
                                    if (orginfo != null) {
                                        organization = new Organization(orginfo);
                                        organizationId = organization.getId();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return organizationId;
    }

    @Override
    public ObjectStructure getStructure(StringHash info) {
        return this.getComponent(info);
    }

    public OrganizationComponent getComponent(StringHash info) {
        return new OrganizationComponent(info);
    }

    @Override
    public String getObjectName() {
        return OrganizationComponent.OBJECT;
    }
}
