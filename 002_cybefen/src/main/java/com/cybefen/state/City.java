package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * City of a state, including information about city code, name, fullname and locale.
 */
public class City extends CodeStructure {
    
    public static final String OBJECT = "City";
    /**
     * Column names used both as keys in the info hash and in search conditions; setInfo and
     * getInfo must use the same keys.
     */
    public static final String FIELD_ID = "city_id";
    public static final String FIELD_CODE = "city_code";
    public static final String FIELD_NAME = "city_name";
    public static final String FIELD_FULLNAME = "city_fullname";
    public static final String FIELD_STATE = "city_state";
    public static final String FIELD_LOCALE = "city_locale";
    public static final String FIELD_SEARCH = "city_search";
    public static final String FIELD_VALID = "city_valid";
    
    private String fullname;
    private String stateCode;
    /**
     * Cached State for stateCode; null means it has not been loaded yet or no state was found.
     */
    private State state;
    private String locale;
    private String search;
    private boolean valid;

    /**
     * Constructor.
     */
    public City() {
        super();
    }

    /**
     * Constructor.
     * @param info
     */
    public City(StringHash info) {
        super(info);
    }

    public void setInfo(StringHash info) {
        // The base fields are read first. On null info the City fields below keep whatever values
        // they already had.
        super.setInfo(info);
        if (info == null) return;
        setFullname(info.get(FIELD_FULLNAME));
        setStateCode(info.get(FIELD_STATE));
        setLocale(info.get(FIELD_LOCALE));
        setSearch(info.get(FIELD_SEARCH));
        setValid(DataUtility.StringToBoolean(info.get(FIELD_VALID)));
    }
    
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_FULLNAME, getFullname());
            info.put(FIELD_STATE, getStateCode());
            info.put(FIELD_LOCALE, getLocale());
            info.put(FIELD_SEARCH, getSearch());
            // valid is written as a boolean, and setInfo reads it back through StringToBoolean.
            info.put(FIELD_VALID, isValid());
        }
        return info;
    }
    
    /**
     * set city full name.
     * @param fullname
     */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }
    
    /**
     * Get fullname of city.
     * @return
     */
    public String getFullname() {
        return fullname;
    }
    
    /**
     * set state code.
     * @param stateCode
     */
    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
        // Drop the cached State so the next getState looks it up with the new code. Changing only
        // the locale does not clear it.
        this.state = null;
    }
    
    /**
     * Get code of the state this city belongs to.
     * @return
     */
    public String getStateCode() {
        return stateCode;
    }
    
    /**
     * set locale
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
    
    /**
     * Get locale, deciding the name is chinese or english.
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
     * Is the city information is valid.
     * @return
     */
    public boolean isValid() {
        return valid;
    }
    
    /**
     * Get state of this City.
     * @param host
     * @return
     */
    public State getState(Host host) {
        // Only a found state is cached; a null result is looked up again on every call.
        if (state == null)
            state = State.GetState(host, "state_code", getStateCode(), getLocale());
        return state;
    }
    
    protected int _getRight(Host host, User user) {
        int right = 0;
        if ((user != null) && user.isNormalUser(host) && user.isCustomerServiceRole()) {
            // Customer-service normal users start with all bits set. When no state resolves, 255 &
            // ~4 = 251 clears the bit with value 4. Everyone else gets 2.
            right = 255;
            State state = getState(host);
            if (state == null) {
                right = right & (~4);
            }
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
     * Get a City with specified field name and value, if no city found, return null.
     * @param host
     * @param fieldName
     * @param fieldValue
     * @param locale
     * @return
     */
    public static City GetCity(Host host, String fieldName, String fieldValue, String locale) {
        // Any null or empty argument returns null without querying.
        if (host == null || fieldName == null || fieldName.isEmpty() 
                || fieldValue == null || fieldValue.isEmpty()
                || locale == null || locale.isEmpty())
            return null;
        City city = null;
        TObject tobject = host.getObject(OBJECT);
        if (tobject != null) {
            Condition condition = new Condition();
            condition.add(fieldName, fieldValue);
            // Locale is always part of the filter, so the same code in another locale is never
            // returned.
            condition.add(FIELD_LOCALE, locale);
            // Only the first matching row is used.
            condition.setCount(1);
            Object[] obs = host.search(tobject, condition);
            if (obs != null && obs.length > 0 && obs[0] != null) {
                city = new City((StringHash)obs[0]);
            }
        }
        return city;
    }

}
