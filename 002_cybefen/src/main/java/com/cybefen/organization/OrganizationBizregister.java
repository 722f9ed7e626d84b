/*
 * Holds one business-registration record for an organization as plain string fields, and converts
 * it to and from the StringHash rows used by the CodeStructure base. setInfo copies each
 * bizregister_* key into its field. getInfo starts from the base's hash and writes the same keys
 * back, so the two methods must list the same keys for a record to round-trip. No value is parsed
 * or checked: every value, including setup, start and end, stays a string exactly as it arrives.
 */
package com.cybefen.organization;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class OrganizationBizregister extends CodeStructure {

    /**
     * Object name returned by getObjectName. OrganizationBizregisterOp also returns it to name the
     * records it handles.
     */
    public static String OBJECT = "OrganizationBizregister";

    /**
     * Keys shared by setInfo and getInfo. CODE is also reported through getCodeField.
     */
    public static String FIELD_ID = "bizregister_id";
    public static String FIELD_CODE = "bizregister_code";
    public static String FIELD_NAME = "bizregister_name";

    public static String FIELD_TYPE = "bizregister_type";
    public static String FIELD_RESIDENCE = "bizregister_residence";
    public static String FIELD_HOSTER = "bizregister_hoster";
    public static String FIELD_LICENSE = "bizregister_license";
    public static String FIELD_SCOPE = "bizregister_scope";
    public static String FIELD_SETUP = "bizregister_setup";
    public static String FIELD_START = "bizregister_start";
    public static String FIELD_END = "bizregister_end";
    public static String FIELD_GOV = "bizregister_gov";
    public static String FIELD_ORGANIZATION = "bizregister_organization";

    private String type;
    private String organization;
    private String hoster;
    private String license;
    private String scope;
    private String setup;
    private String start;
    private String end;
    private String gov;

    private String residence;

    public OrganizationBizregister(StringHash info) {
        super(info);
    }

    @Override
    public void setInfo(StringHash info) {
        // The base reads its own fields first. The null check comes after that call, so a null
        // hash still reaches the base and leaves this class's fields as they were.
        super.setInfo(info);
        if (info == null) {
            return;
        }
        // Each value is stored as given, with no conversion or validation, unlike the numeric ids
        // in OrganizationCatalog.
        setType(info.get(FIELD_TYPE));
        setResidence(info.get(FIELD_RESIDENCE));
        this.setHoster(info.get(FIELD_HOSTER));
        this.setLicense(info.get(FIELD_LICENSE));
        this.setScope(info.get(FIELD_SCOPE));
        this.setSetup(info.get(FIELD_SETUP));
        this.setStart(info.get(FIELD_START));
        this.setEnd(info.get(FIELD_END));
        this.setGov(info.get(FIELD_GOV));
        this.setOrganization(info.get(FIELD_ORGANIZATION));
    }

    @Override
    public StringHash getInfo() {
        // Extends the base's hash rather than building a new one. If the base returns null,
        // nothing is added and null is returned.
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_TYPE, getType());
            info.put(FIELD_RESIDENCE, getResidence());
            info.put(FIELD_HOSTER, getHoster());
            info.put(FIELD_LICENSE, getLicense());
            info.put(FIELD_SCOPE, getScope());
            info.put(FIELD_SETUP, getSetup());
            info.put(FIELD_START, getStart());
            info.put(FIELD_END, getEnd());
            info.put(FIELD_GOV, getGov());
            info.put(FIELD_ORGANIZATION, getOrganization());
        }
        return info;
    }

    /**
     * Returns the same value for every host and user, so neither argument is consulted.
     */
    protected int _getRight(Host host, User user) {
        int right = 3;
        return right;
    }

    /**
     * Reports which key holds this record's code.
     */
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

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getResidence() {
        return residence;
    }

    public void setResidence(String residence) {
        this.residence = residence;
    }

    public String getHoster() {
        return hoster;
    }

    public void setHoster(String hoster) {
        this.hoster = hoster;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getSetup() {
        return setup;
    }

    public void setSetup(String setup) {
        this.setup = setup;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getGov() {
        return gov;
    }

    public void setGov(String gov) {
        this.gov = gov;
    }
}
