/*
 * Holds one state record as typed fields and converts it to and from a StringHash keyed by the
 * FIELD_* names, with setInfo and getInfo as the two directions. The country is stored as a code
 * and loaded through the host only when getCountry is asked with a host, then kept until the code
 * changes. GetState looks up the first record matching one field value within a locale. The
 * TIMEZONE_* strings are signed offsets from -11 to +11.
 */
package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class State extends CodeStructure {
	public static final String OBJECT = "State";

	public static final String FIELD_ID = "state_id";
	public static final String FIELD_CODE = "state_code";
	public static final String FIELD_NAME = "state_name";
	public static final String FIELD_FULLNAME = "state_fullname";
	public static final String FIELD_SHORTNAME = "state_shortname";
	public static final String FIELD_AREACODE = "state_areacode";
	public static final String FIELD_TIMEZONE = "state_timezone";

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

	public static final String FIELD_COUNTRY = "state_country";
	public static final String FIELD_LOCALE = "state_locale";
	public static final String FIELD_SEARCH = "state_search";
	public static final String FIELD_VALID = "state_valid";

	/**
	 * Mirror the FIELD_* entries; country is a cache derived from countryCode, not read from the
	 * map.
	 */
	private String fullname;
	private String shortname;
	private String areacode;
	private String timezone;
	private String countryCode;
	private Country country;
	private String locale;
	private String search;
	private boolean valid;

	public State(StringHash info) {
		super(info);
	}

	/**
	 * The base fields are set first; on null info the base is still called but the state's own
	 * fields keep their previous values.
	 */
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}

		setFullname(info.get(FIELD_FULLNAME));
		setShortname(info.get(FIELD_SHORTNAME));
		setAreacode(info.get(FIELD_AREACODE));
		setTimezone(info.get(FIELD_TIMEZONE));

		setCountryCode(info.get(FIELD_COUNTRY));
		setLocale(info.get(FIELD_LOCALE));
		setSearch(info.get(FIELD_SEARCH));
		// The text value of state_valid is turned into a boolean by DataUtility.StringToBoolean.
		setValid(DataUtility.StringToBoolean(info.get(FIELD_VALID)));
	}

	public StringHash getInfo() {
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_FULLNAME, getFullname());
			info.put(FIELD_SHORTNAME, getShortname());
			info.put(FIELD_AREACODE, getAreacode());
			info.put(FIELD_TIMEZONE, getTimezone());

			info.put(FIELD_COUNTRY, getCountryCode());
			info.put(FIELD_LOCALE, getLocale());
			info.put(FIELD_SEARCH, getSearch());
			// valid is written back as the boolean from isValid, not as the text read in setInfo.
			info.put(FIELD_VALID, isValid());
		}
		return info;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}
	
	public String getFullname() {
		return fullname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
	}
	
	public String getShortname() {
		return shortname;
	}

	public void setAreacode(String areacode) {
		this.areacode = areacode;
	}
	
	public String getAreacode() {
		return areacode;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}
	
	public String getTimezone() {
		return timezone;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
		// Clearing the cached Country makes the next getCountry load it again for the new code.
		this.country = null;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}

	public void setSearch(String search) {
		this.search = search;
	}

	public String getSearch() {
		return search;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public boolean isValid() {
		return valid;
	}

	public Country getCountry(Host host) {
		// A cached country or a null host returns at once, so a null host gives whatever is
		// cached, possibly null; a lookup that finds nothing leaves the cache null and runs again
		// on the next call.
		if (country != null || host == null) {
			return country;
		}
		country = Country.GetCountry(host, getCountryCode(), getLocale());
		return country;
	}

	protected int _getRight(Host host, User user) {
		// Normal customer-service users get 255; everyone else, including a null user, gets 2.
		if (user != null && user.isNormalUser(host) && user.isCustomerServiceRole()) {
			return 255;
		}
		return 2;
	}

	public String getObjectName() {
		return State.OBJECT;
	}

	public String getCodeField() {
		return FIELD_CODE;
	}

	public static State GetState(Host host, String fieldName, String fieldValue, String locale) {
 		// Any null or empty argument returns null without searching.
 		if (host == null || fieldName == null || fieldName.isEmpty() || fieldValue == null || fieldValue.isEmpty()
				|| locale == null || locale.isEmpty()) {
			return null;
		}
		State state = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			Condition condition = new Condition();
			condition.add(fieldName, fieldValue);
			condition.add(FIELD_LOCALE, locale);
			// Only one row is requested, and the first result, cast to StringHash, becomes the
			// State; no match or no object registered under OBJECT gives null.
			condition.setCount(1);
			Object[] obs = host.search(tobject, condition);
			if (obs != null && obs.length > 0 && obs[0] != null) {
				state = new State((StringHash) obs[0]);
			}
		}
		return state;
	}

}
