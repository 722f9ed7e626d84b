package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Country of a firm state include
 * code, name, fullname and other attributes.
 */
public class Country extends CodeStructure {
   
    public static final String OBJECT = "Country";
    public static final String FIELD_ID = "country_id";
    public static final String FIELD_CODE = "country_code";
    public static final String FIELD_NAME = "country_name";
    public static final String FIELD_FULLNAME = "country_fullname";
    
    /**
     * Timezones are whole-hour offsets stored as strings from "-11" to "+11". Zero is "0" with no
     * sign, while all others carry "+" or "-".
     */
    public static final String FIELD_TIMEZONE = "country_timezone";
    public static final String TIMEZONE_P0 = "0";
    public static final String TIMEZONE_P1 = "+1";
    public static final String TIMEZONE_P2 = "+2";
    public static final String TIMEZONE_P3 = "+3";
    public static final String TIMEZONE_P4 = "+4";
    public static final String TIMEZONE_P5 = "+5";
    public static final String TIMEZONE_P6 = "+6";
    public static final String TIMEZONE_P7 = "+7";
    public static final String TIMEZONE_P8 = "+8";
    public static final String TIMEZONE_P9 = "+9";
    public static final String TIMEZONE_P10 = "+10";
    public static final String TIMEZONE_P11 = "+11";
    
    public static final String TIMEZONE_M1 = "-1";
    public static final String TIMEZONE_M2 = "-2";
    public static final String TIMEZONE_M3 = "-3";
    public static final String TIMEZONE_M4 = "-4";
    public static final String TIMEZONE_M5 = "-5";
    public static final String TIMEZONE_M6 = "-6";
    public static final String TIMEZONE_M7 = "-7";
    public static final String TIMEZONE_M8 = "-8";
    public static final String TIMEZONE_M9 = "-9";
    public static final String TIMEZONE_M10 = "-10";
    public static final String TIMEZONE_M11 = "-11";
    
    /**
     * Area code is kept as a string and is never parsed here.
     */
    public static final String FIELD_AREACODE = "country_areacode";
    
    public static final String FIELD_LOCALE = "country_locale";
    public static final String FIELD_SEARCH = "country_search";
    public static final String FIELD_VALID = "country_valid";

    private String fullname;
    private String timezone;
    private String areacode;
    private String locale;
    private String search;
    private boolean valid;

    /**
     * Constructor.
     */
    public Country() {
        super();
    }

    /**
     * Constructor.
     * @param info
     */
    public Country(StringHash info) {
        super(info);
    }

    public void setInfo(StringHash info) {
        // The base fields are read first. On null info the Country fields below keep whatever
        // values they already had.
        super.setInfo(info);
        if (info == null) return;
        setFullName(info.get(FIELD_FULLNAME));
        setTimezone(info.get(FIELD_TIMEZONE));
        setAreaCode(info.get(FIELD_AREACODE));
        setLocale(info.get(FIELD_LOCALE));
        setSearch(info.get(FIELD_SEARCH));
        setValid(DataUtility.StringToBoolean(info.get(FIELD_VALID)));
    }
    
    public StringHash getInfo() {
        StringHash info = super.getInfo();
        if (info != null) {
            info.put(FIELD_FULLNAME, getFullName());
            info.put(FIELD_TIMEZONE, getTimezone());
            info.put(FIELD_AREACODE, getAreaCode());
            info.put(FIELD_LOCALE, getLocale());
            info.put(FIELD_SEARCH, getSearch());
            // valid is written as a boolean, and setInfo reads it back through StringToBoolean.
            info.put(FIELD_VALID, isValid());
        }
        return info;
    }
    
    /**
     * set country fullname.
     * @param fullname
     */
    public void setFullName(String fullname) {
        this.fullname = fullname;
    }
    
    /**
     * Get fullname of country, like 中华人民共和国.
     * @return
     */
    public String getFullName() {
        return fullname;
    }
    
    /**
     * set timezone about that country, like GMT+1, the timezone define is following:<br/>
     * GMT -01:00 TIMEZONE_M1<br/>
     * GMT -02:00 TIMEZONE_M2<br/>
     * GMT -03:00 TIMEZONE_M3<br/>
     * GMT -04:00 TIMEZONE_M4<br/>
     * GMT -05:00 TIMEZONE_M5<br/>
     * GMT -06:00 TIMEZONE_M6<br/>
     * GMT -07:00 TIMEZONE_M7<br/>
     * GMT -08:00 TIMEZONE_M8<br/>
     * GMT -09:00 TIMEZONE_M9<br/>
     * GMT -10:00 TIMEZONE_M10<br/>
     * GMT -11:00 TIMEZONE_M11<br/>
     * GMT =00:00 TIMEZONE_P0<br/>
     * GMT +01:00 TIMEZONE_P1<br/>
     * GMT +02:00 TIMEZONE_P2<br/>
     * GMT +03:00 TIMEZONE_P3<br/>
     * GMT +04:00 TIMEZONE_P4<br/>
     * GMT +05:00 TIMEZONE_P5<br/>
     * GMT +06:00 TIMEZONE_P6<br/>
     * GMT +07:00 TIMEZONE_P7<br/>
     * GMT +08:00 TIMEZONE_P8<br/>
     * GMT +09:00 TIMEZONE_P9<br/>
     * GMT +10:00 TIMEZONE_P10<br/>
     * GMT +11:00 TIMEZONE_P11<br/>
     * @param timezone
     */
    public void setTimezone(String timezone) {
        // Stored as given; nothing here checks the value against the TIMEZONE constants.
        this.timezone = timezone;
    }
    
    /**
     * Get timezone of the country. Such as timezone +8.
     * @return
     */
    public String getTimezone() {
        return timezone;
    }
    
    /**
     * set area code of the country. such as China 86, USA 1.
     * @param areacode
     */
    public void setAreaCode(String areacode) {
        // Stored as given, with no format check.
        this.areacode = areacode;
    }
    
    /**
     * Get area code of country. Such as China 86, USA 1 ...
     * @return
     */
    public String getAreaCode() {
        return areacode;
    }
    
    /**
     * set the locale.
     * When the country has multi names by different language, the locale to indicate which language is depend on.
     * @param locale
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
    
    /**
     * Get locale of the country information.
     * @return
     */
    public String getLocale() {
        return locale;
    }
    
    /**
     * set search terms. 
     * If user input some terms in client session to search county, 
     * this value contain the input terms.
     * @param search
     */
    public void setSearch(String search) {
        this.search = search;
    }
    
    /**
     * get search terms.
     * @return
     */
    public String getSearch() {
        return search;
    }
    
    /**
     * set valid status of the information. 
     * if the information is not ready, valid should be false. 
     * otherwise the valid is true.
     * @param valid
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }
    
    /**
     * Is the information valid.
     * if true, the information is ready, otherwise the information should not 
     * be shown to end user.
     * @return
     */
    public boolean isValid() {
        return valid;
    }
    
    protected int _getRight(Host host, User user) {
        // Customer-service normal users get 255 and all others get 2. Unlike City and District, no
        // parent lookup lowers the value.
        if ((user != null) && user.isNormalUser(host) && user.isCustomerServiceRole()) {
            return 255;
        }
        return 2;
    }

    public String getCodeField() {
        return FIELD_CODE;
    }
    
    public String getObjectName() {
        return OBJECT;
    }

    /**
     * Get a country information from TObject with the code and locale.
     * @param host
     * @param code
     * @param locale
     * @return
     */
    public static Country GetCountry(Host host, String code, String locale) {
        // Any null or empty argument returns null without querying.
        if (host == null || code == null || code.isEmpty() 
                || locale == null || locale.isEmpty())
            return null;
        Country country = null;
        TObject tobject = host.getObject(OBJECT);
        if (tobject != null) {
            Condition condition = new Condition();
            condition.add(Country.FIELD_CODE, code);
            // Code and locale together pick the record. CountryOp rejects a second record with the
            // same pair, and only the first match is read.
            condition.add(Country.FIELD_LOCALE, locale);
            condition.setCount(1);
            Object[] obs = host.search(tobject, condition);
            if (obs != null && obs.length > 0 && obs[0] != null) {
                country = new Country((StringHash)obs[0]);
            }
        }
        return country;
    }

}
