package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * District of a city, with code, name, fullname, locale and search term. It refers to its city by
 * city code.
 */
public class District extends CodeStructure {

    public static final String OBJECT = "District";
    public static final String FIELD_ID = "district_id";
    public static final String FIELD_CODE = "district_code";
    public static final String FIELD_NAME = "district_name";
    public static final String FIELD_FULLNAME = "district_fullname";
    public static final String FIELD_CITY = "district_city";
    public static final String FIELD_LOCALE = "district_locale";
    public static final String FIELD_SEARCH = "district_search";
    public static final String FIELD_VALID = "district_valid";
    
    private String fullname;
    private String cityCode;
    /**
     * Cached City for cityCode; null means it has not been loaded yet or no city was found.
     */
    private City city;
    private String locale;
    private String search;
    private boolean valid;

    /**
     * Constructor.
     */
    public District() {
        super();
    }

    /**
     * Constructor.
     * @param info
     */
    public District(StringHash info) {
        super(info);
    }
    
    public void setInfo(StringHash info) {
        // The base fields are read first. On null info the District fields below keep whatever
        // values they already had.
        super.setInfo(info);
        if (info == null) return;
        setFullname(info.get(FIELD_FULLNAME));
        setCityCode(info.get(FIELD_CITY));
        setLocale(info.get(FIELD_LOCALE));
        setSearch(info.get(FIELD_SEARCH));
        setValid(DataUtility.StringToBoolean(info.get(FIELD_VALID)));
    }
    
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_FULLNAME, getFullname());
            info.put(FIELD_CITY, getCityCode());
            info.put(FIELD_LOCALE, getLocale());
            info.put(FIELD_SEARCH, getSearch());
            // valid is written as a boolean, and setInfo reads it back through StringToBoolean.
            info.put(FIELD_VALID, isValid());
        }
        return info;
    }

    /**
     * set  fullname.
     * @param fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
    
    /**
     * get name of district, like 天河区.
     * @return
     */
    public String getFullname() {
        return fullname;
    }
    
    /**
     * set city code of the district this code must find a real city.
     * @param cityCode
     */
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
        // Drop the cached city so getCity looks it up again. Changing only the locale does not
        // clear it.
        city = null;
    }
    
    /**
     * Get city code of this district.
     * @return
     */
    public String getCityCode() {
        return cityCode;
    }
    
    /**
     * set locale .
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
    
    /**
     * Get locale of this district information.
     * @return
     */
    public String getLocale() {
        return locale;
    }
    
    /**
     * Set search term.
     * @param search
     */
    public void setSearch(String search) {
        this.search = search;
    }
    
    /**
     * get search term.
     * @return
     */
    public String getSearch() {
        return search;
    }
    
    /**
     * set valid status.
     * @param valid
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }
    
    /**
     * is this information is valid.
     * @return
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * get City of this distinct.
     * @param host
     * @return
     */
    public City getCity(Host host) {
        // The city is looked up by its code in this district's locale. Only a found city is
        // cached; null is retried on every call.
        if (city == null)
            city = City.GetCity(host, City.FIELD_CODE, getCityCode(), getLocale());
        return city;
    }

    protected int _getRight(Host host, User user) {
        int right = 0;
        if (user != null && user.isNormalUser(host) && user.isCustomerServiceRole()) {
            // Customer-service normal users get 255, lowered to 251 (255 & ~4) when the city
            // cannot be found. Everyone else gets 2.
            right = 255;
            City city = getCity(host);
            if (city == null)
                right = right & (~4);
        } else {
            right = 2;
        }
        return right;
    }

    public String getObjectName() {
        return OBJECT;
    }

    public String getCodeField() {
        return FIELD_CODE;
    }
    
    /**
     * Get a District with specified field name and value, if no district found, return null.
     * @param host
     * @param fieldName
     * @param fieldValue
     * @param locale
     * @return
     */
    public static District GetDistrict(Host host, String fieldName, String fieldValue, String locale) {
        // Any null or empty argument returns null without querying.
        if (host == null || fieldName == null || fieldName.isEmpty() 
                || fieldValue == null || fieldValue.isEmpty()
                || locale == null || locale.isEmpty())
            return null;
        District district = null;
        TObject tobject = host.getObject(OBJECT);
        if (tobject != null) {
            Condition condition = new Condition();
            condition.add(fieldName, fieldValue);
            // Locale is always part of the filter, and only the first matching row is used.
            condition.add(FIELD_LOCALE, locale);
            condition.setCount(1);
            Object[] obs = host.search(tobject, condition);
            if (obs != null && obs.length > 0 && obs[0] != null) {
                district = new District((StringHash)obs[0]);
            }
        }
        return district;
    }

}
