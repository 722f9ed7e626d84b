/*
 * Code-register record linked to an organization. It holds an issue value and an organization
 * value as strings, which setInfo and getInfo map to and from the StringHash on top of what
 * CodeStructure handles. Neither value is parsed or checked.
 */
package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class OrganizationCoderegister extends CodeStructure {

    /**
     * Object name returned by getObjectName and by OrganizationCoderegisterOp.
     */
    public static String OBJECT = "OrganizationCoderegister";

    public static String FIELD_ID = "coderegister_id";
    public static String FIELD_CODE = "coderegister_code";

    public static String FIELD_ISSUE = "coderegister_issue";
    public static String FIELD_ORGANIZATION = "coderegister_organization";

    private String organization;
    private String issue;

    public OrganizationCoderegister(StringHash info) {
        super(info);
    }

    @Override
    public void setInfo(StringHash info) {
        // Base fields are set before the null check, so a null hash skips only this class's two
        // fields.
        super.setInfo(info);
        if (info == null) {
            return;
        }
        setIssue(info.get(FIELD_ISSUE));
        setOrganization(info.get(FIELD_ORGANIZATION));
    }

    @Override
    public StringHash getInfo() {
        // Adds the two keys to the base's hash. If the base returns null, that null is returned
        // unchanged.
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_ISSUE, getIssue());
            info.put(FIELD_ORGANIZATION, getOrganization());
        }
        return info;
    }

    /**
     * Same value for every host and user, so neither argument is consulted.
     */
    protected int _getRight(Host host, User user) {
        int riht = 3;
        return riht;
    }

    public String getCodeField() {
        return FIELD_CODE;
    }

    @Override
    public String getObjectName() {
        return OBJECT;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getOrganization() {
        return organization;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getIssue() {
        return issue;
    }
}
