/*
 * Runs country record operations for a session, keyed by locale. getLocale takes the locale from
 * the request parameter, or else from the current country record, and caches it. That locale
 * drives rights, list filters and the check that rejects a second record with the same code and
 * locale. The initial command fills the table from the JVM's available locales: it adds one record
 * per country code, named as shown in the requested locale, each added through its own CountryOp.
 */
package com.cybefen.state;

import java.util.Locale;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class CountryOp extends CodeStructureOp {

    /**
     * Command name of initial(); _getObjectRight handles it apart from every other command.
     */
    public static final String COMMAND_INITIAL = "initial";
    /**
     * Cached by getLocale; null means it has not been found yet.
     */
    private String locale = null;
    
    /**
     * Constructor.
     * @param host
     */
    public CountryOp(Host host) {
        super(host);
    }

    /**
     * Constructor.
     * @param tokenCode
     * @param clientIp
     * @param listener
     */
    public CountryOp(String tokenCode, String clientIp, MessageListener listener) {
        super(tokenCode, clientIp, listener);
    }

    /**
     * Constructor.
     * @param tokenCode
     * @param clientIp
     * @param parameters
     * @param listener
     */
    public CountryOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }
    
    /**
     * For the initial command, only normal users with auditor role get right 4 and everyone else
     * gets 0; other commands use the superclass rule.
     */
    protected int _getObjectRight() {
        int right = 0;
        if (COMMAND_INITIAL.equals(getCommandName())) {
            User user = getUser();
            if (user != null && user.isNormalUser(getHost()) && user.isAuditorRole()) {
                right = 4;
            }
        } else {
            right = super._getObjectRight();
        }
        return right;
    }

    /**
     * Customer-service normal users get 255; others get 1 only when getLocale finds a locale, else
     * 0.
     */
    protected int _getRight() {
        int right = 0;
        User user = getUser();
        if ((user != null) && user.isNormalUser(getHost()) && user.isCustomerServiceRole()) {
            right = 255;
        } else {
            String locale = getLocale();
            if (locale != null && !locale.isEmpty())
                right |= 1;
        }
        return right;
    }
    
    protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        // Fullname defaulting runs before the superclass check so the copied name is checked too.
        checkInfo = checkFullname(originInfo, checkInfo);
        checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
        if (checkInfo != null) {
            String code = getInfoValue(Country.FIELD_CODE, checkInfo, originInfo);
            String locale = getInfoValue(Country.FIELD_LOCALE, checkInfo, originInfo);
            // Code and locale together must be unique; getObjectId is passed so that an edited
            // record is not counted as its own duplicate. On a clash the message is shown and null
            // replaces the info.
            if (isExist(code, locale, getObjectId())) {
                StringBuilder error = new StringBuilder();
                error.append(getLocaleObjectString("message.error.infoIsExist"));
                error.append(":[code=").append(code).append(", locale=").append(locale).append("]");
                
                foregroundMessage(error.toString());
                checkInfo = null;
            }
        }
        return checkInfo;
    }
    
    private StringHash checkFullname(StringHash originInfo, StringHash checkInfo) {
        String fullname = getInfoValue(Country.FIELD_FULLNAME, checkInfo, originInfo);
        if (fullname == null || fullname.isEmpty()) {
            String name = getInfoValue(Country.FIELD_NAME, checkInfo, originInfo);
            if (name != null)
                checkInfo.put(Country.FIELD_FULLNAME, name);
        }
        return checkInfo;
    }
    
    /**
     * Judge if already a countery information is exist.
     * @param code
     * @param locale
     * @param countryId
     * @return
     */
    private boolean isExist(String code, String locale, long countryId) {
        // Counts records with this code and locale; a countryId of 0 leaves no record out, which
        // is how initial() checks records not yet stored.
        Condition condition = new Condition();
        condition.add(Country.FIELD_CODE, code);
        condition.add(Country.FIELD_LOCALE, locale);
        if (countryId != 0) {
            // leave out the record with this id
            condition.add(Country.FIELD_ID, countryId, 10);
        }
        int total = getHost().getTotalRecords(getObject(), condition);
        if (total > 0) return true;
        return false;
    }
    
    protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
        if (property == null || value == null || value.isEmpty() || condition == null) return;
        if (Country.FIELD_SEARCH.equals(property.getName()) && value != null && !value.isEmpty()) {
            // prefix match on the search field
            condition.add(Country.FIELD_SEARCH, value + "%", 9);
        } else {
            super.getCondition(tobject, property, value, condition);
        }
    }
    
    protected Condition getObjectCondition(TObject tobject, StringHash para) {
        Condition condition = super.getObjectCondition(tobject, para);
        if (condition != null) {
            User user = getUser();
            // Only normal auditor or customer-service users see records whose valid flag is not 1.
            if (user == null || (!user.isNormalUser(getHost())) 
                    || ((!user.isAuditorRole()) && (!user.isCustomerServiceRole())))
                condition.add(Country.FIELD_VALID, 1L);
            // Lists are limited to the locale whenever getLocale returns one.
            String locale = getLocale();
            if (locale != null) {
                condition.add(Country.FIELD_LOCALE, locale);
            }
        }
        return condition;
    }
    
    /**
     * Init the country information with locale parameter.
     * @return
     */
    public int initial() {
        // Returns -1 with a message when the locale parameter is missing, matches no available
        // locale, no locales are available or the object is missing; otherwise returns how many
        // records were added.
        String localeName = getParameterValue(Country.FIELD_LOCALE);
        if (localeName != null && !localeName.isEmpty()) {
            Locale[] los = Locale.getAvailableLocales();
            if (los != null && los.length > 0) {
                Locale locale = null;
                // Builds each locale's key as language or language_COUNTRY and takes the first
                // that equals the parameter, e.g. zh_CN matches language zh with country CN; that
                // locale is then used to display country names.
                for(Locale lo : los) {
                    String language = lo.getLanguage();
                    if (language != null && !language.isEmpty()) {
                        StringBuilder sb = new StringBuilder(language);
                        String localeString = lo.getCountry();
                        if (localeString != null && !localeString.isEmpty()) {
                            sb.append("_").append(localeString);
                        }
                        if (lo != null && localeName.equals(sb.toString())) {
                            locale = lo;
                            break;
                        }
                    }
                }
                if (locale == null) {
                    foregroundMessage(getLocaleString("message.error.localeIsInvalid"));
                    return -1;
                }
                TObject tobject = getObject();
                if (tobject == null) {
                    foregroundMessage(getFieldErrorString(getObjectName(), 
                            getLocaleObjectString("message.error.objectNameIsNull")));
                    return -1;
                }
                int result = 0;
                // Second pass over every available locale: one with a language, a country code and
                // a display name yields a record keyed by that code. Several locales share a
                // country code, so once that code is stored, later locales with it take the exists
                // branch and only add a message.
                for(Locale lo : los) {
                    if (lo == null) continue;
                    String language = lo.getLanguage();
                    if (language == null || language.isEmpty()) continue;
                    String code = lo.getCountry();
                    String name = lo.getDisplayCountry(locale);
                    if (code == null || code.isEmpty()
                            || name == null || name.isEmpty()) continue;
                    if (isExist(code, localeName, 0)) {
                        StringBuilder error = new StringBuilder();
                        error.append(getLocaleObjectString("message.error.infoIsExist"));
                        error.append(":[locale=").append(lo.toString());
                        error.append(", ").append(Country.FIELD_LOCALE)
                            .append("=").append(localeName).append("]");
                        foregroundMessage(error.toString());
                    } else {
                        // Each record is added by a separate CountryOp that shares the host and
                        // listener and gets the locale as its only parameter and add as its
                        // command; the info holds only code and name, and a nonzero id counts as
                        // added.
                        CountryOp op = new CountryOp(getHost());
                        op.setListener(getListener());
                        StringHash params = new StringHash();
                        params.put(Country.FIELD_LOCALE, localeName);
                        op.setParameters(params);
                        op.setCommand("add");
                        StringHash info = new StringHash();
                        info.put(Country.FIELD_CODE, code);
                        info.put(Country.FIELD_NAME, name);
                        long id = op.addInfo(info);
                        if (id != 0) {
                            result = result + 1;
                        }
                    }
                }
                return result;
            } else {
                foregroundMessage(getLocaleString("message.error.availableLocaleIsNull"));
                return -1;
            }
        }
        foregroundMessage(getFieldErrorString(Country.FIELD_LOCALE, getLocaleObjectString("message.error.notNull")));
        return -1;
    }

    public CodeStructure getCodeStructure(StringHash info) {
        return getCountry(info);
    }
    
    public Country getCountry(StringHash info) {
        if (info != null) {
            return new Country(info);
        }
        return null;
    }

    public String getObjectName() {
        return Country.OBJECT;
    }
    
    /**
     * The parameter is read first, and the current record's locale is used only when it is null or
     * empty; a null result is not cached, so the lookup repeats on the next call.
     */
    private String getLocale() {
        if (this.locale != null) return locale;
        this.locale = this.getParameterValue(Country.FIELD_LOCALE);
        if (this.locale == null || this.locale.isEmpty()) {
            Country country = getCountry(getObjectInfo());
            if (country != null) {
                this.locale = country.getLocale();
            }
        }
        return this.locale;
    }
    
}
