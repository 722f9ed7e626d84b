/*
 * Runs city record operations for a session and ties rights, default values and list filters to
 * the state the city belongs to. getState finds that state, either from the current object's city
 * or from request parameters, and caches it in the state field. _getRight, getInitInfo and
 * getObjectCondition all rely on it. A new record gets the state's code and locale, plus a city
 * code generated from the state code. Lists are narrowed to that state and, for most users, to
 * valid cities.
 */
package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class CityOp extends CodeStructureOp {

    /**
     * Cached result of getState; it stays null until a lookup succeeds, so a failed lookup is
     * tried again on the next call.
     */
    private State state;

    /**
     * Constructor.
     * @param tokenCode
     * @param clientIp
     * @param parameters
     * @param listener
     */
    public CityOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
        super(tokenCode, clientIp, parameters, listener);
    }

    /**
     * Customer-service normal users get 255, less the bit value 4 when no state resolves (255 & ~4
     * = 251); every other caller gets 1 when a state resolves and 0 otherwise.
     */
    protected int _getRight() {
        int right = 0;
        User user = getUser();
        if ((user != null) && user.isNormalUser(getHost()) && user.isCustomerServiceRole()) {
            right = 255;
            // clear right 4 when no state is found for this city
            State state = getState();
            if (state == null) {
                right = right & (~4);
            }
        } else {
            State state = getState();
            if (state != null)
                right |= 1;
        }
        return right;
    }
    
    /**
     * Prefills a new city with its state's code and locale, sets the state code as the base of the
     * city code's auto value and asks the host for the next code; with no state, or no auto value,
     * only the superclass defaults remain.
     */
    public StringHash getInitInfo() {
        StringHash initInfo = super.getInitInfo();
        if (initInfo != null) {
            State state = getState();
            if (state != null) {
                initInfo.put(City.FIELD_STATE, state.getCode());
                initInfo.put(City.FIELD_LOCALE, state.getLocale());
                AutoValue autoValue = getObject().getAutoValue(City.FIELD_CODE);
                if (autoValue != null) {
                    autoValue.setBase(state.getCode());
                    String nextCode = getHost().getAutoValue(getObject(), null, autoValue);
                    if (nextCode != null && !nextCode.isEmpty()) {
                        initInfo.put(City.FIELD_CODE, nextCode);
                    }
                }
            }
        }
        return initInfo;
    }
    
    public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
        // Runs first so that a fullname copied from the name is already in the info the superclass
        // checks; it writes into checkInfo in place.
        checkFullname(originInfo, checkInfo);
        if (checkInfo != null)
            checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
        return checkInfo;
    }
    
    /**
     * When the fullname read through getInfoValue is null or empty, the name is copied into
     * checkInfo as the fullname; for example name Guangzhou with no fullname stores Guangzhou as
     * the fullname.
     */
    private StringHash checkFullname(StringHash originInfo, StringHash checkInfo) {
        String fullname = getInfoValue(City.FIELD_FULLNAME, checkInfo, originInfo);
        if (fullname == null || fullname.isEmpty()) {
            String name = getInfoValue(City.FIELD_NAME, checkInfo, originInfo);
            if (name != null)
                checkInfo.put(City.FIELD_FULLNAME, name);
        }
        return checkInfo;
    }
    
    protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
        // Blank values add no condition; the search property gets a pattern built from the value
        // and every other property goes to the superclass.
        if (property == null || value == null || value.isEmpty() || condition == null) return;
        if (City.FIELD_SEARCH.equals(property.getName()) && value != null && !value.isEmpty()) {
            // prefix match on the search field
            condition.add(City.FIELD_SEARCH, value + "%", 9);
        } else {
            super.getCondition(tobject, property, value, condition);
        }
    }
    
    public Condition getObjectCondition(TObject tobject, StringHash para) {
        Condition condition = super.getObjectCondition(tobject, para);
        if (condition != null) {
            User user = getUser();
            // Only normal users with auditor or customer-service role see records whose valid flag
            // is not 1.
            if (user == null || (!user.isNormalUser(getHost())) 
                    || ((!user.isAuditorRole()) && (!user.isCustomerServiceRole()))) {
                condition.add(City.FIELD_VALID, 1L);
            }
            State state = getState();
            // A resolved state filters by both code and locale; without one, a raw state_code
            // parameter still filters by code alone, as when state_code arrives without the locale
            // getState requires.
            if (state != null) {
                condition.add(City.FIELD_STATE, state.getCode());
                condition.add(City.FIELD_LOCALE, state.getLocale());
            } else {
                String stateCode = getParameterValue("state_code");
                if (stateCode != null) {
                    condition.add(City.FIELD_STATE, stateCode);
                }
            }
        }
        return condition;
    }

    public CodeStructure getCodeStructure(StringHash info) {
        return getCity(info);
    }
    
    public City getCity(StringHash info) {
        if (info != null) {
            return new City(info);
        }
        return null;
    }
    
    /**
     * Get State of this City operation.
     * If can't find state, return null.
     * @return
     */
    public State getState() {
        // Lookup order: the state of the current object's city; otherwise the locale parameter,
        // which is required, combined with the first non-empty of state_code, state_name,
        // state_fullname and state_shortname. For example, a locale and state_name with no
        // state_code searches states by state_name in that locale.
        if (state != null) return state;
        City city = getCity(getObjectInfo());
        if (city != null)
            state = city.getState(getHost());
        else {
            String locale = getParameterValue(City.FIELD_LOCALE);
            if (locale == null || locale.isEmpty()) return null;
            String stateCode = getParameterValue("state_code");
            if (stateCode != null && !stateCode.isEmpty()) {
                state = State.GetState(getHost(), "state_code", stateCode, locale);
            } else {
                String stateName = getParameterValue("state_name");
                if (stateName != null && !stateName.isEmpty()) {
                    state = State.GetState(getHost(), "state_name", stateName, locale);
                } else {
                    String stateFullname = getParameterValue("state_fullname");
                    if (stateFullname != null && !stateFullname.isEmpty()) {
                        state = State.GetState(getHost(), "state_fullname", stateFullname, locale);
                    } else {
                        String stateShortname = getParameterValue("state_shortname");
                        if (stateShortname != null && !stateShortname.isEmpty()) {
                            state = State.GetState(getHost(), "state_shortname", stateShortname, locale);
                        }
                    }
                }
            }
        }
        return state;
    }

    public String getObjectName() {
        return City.OBJECT;
    }
}
