/*
 * Runs operations on state records scoped to one country, resolved by getCountry from the current
 * object or from the country_code and state_locale parameters and kept once found. Rights, initial
 * values and list conditions depend on that country. On add, checkInfo derives state_code from the
 * country and area codes and fills a blank fullname from the name. Every check rejects a record
 * whose areacode and locale already exist on another state.
 */
package com.cybefen.state;

import net.tekinfo.database.Condition;
import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.StringHash;

public class StateOp extends CodeStructureOp {
	private Country country;

	public StateOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getRight() {
		int right = 0;
		User user = getUser();
		// Normal customer-service users get 255, or 251 with bit 4 cleared when no country
		// resolves; others get 1 with a country and 0 without.
		if (user != null && user.isNormalUser(getHost()) && user.isCustomerServiceRole()) {
			right = 255;
			Country country = getCountry();
			if (country == null) {
				right = right & ~4;
			}
		} else {
			Country country = getCountry();
			if (country != null) {
				right = right | 1;
			}
		}
		return right;
	}

	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			Country country = getCountry();
			if (country != null) {
				initInfo.put(State.FIELD_COUNTRY, country.getCode());
				initInfo.put(State.FIELD_LOCALE, country.getLocale());
				// state_code starts as the bare country code; on add, checkCode replaces it with
				// country code plus area code once an area code is given.
				initInfo.put(State.FIELD_CODE, country.getCode());
				initInfo.put(State.FIELD_TIMEZONE, country.getTimezone());
			}
		}
		return initInfo;
	}

	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// With either map null, no derivation or duplicate check runs and the base check gets the
		// inputs unchanged.
		if (originInfo == null || checkInfo == null) {
			return super.checkInfo(originInfo, checkInfo, isAdd);
		}
		if (isAdd) {
			// check state code
			checkCode(originInfo, checkInfo);
			// check state fullname
			checkFullname(originInfo, checkInfo);
		}
		// check exists
		if (checkInfo != null) {
			String areacode = getInfoValue(State.FIELD_AREACODE, checkInfo,
					new StringHash[] { originInfo });
			String locale = getInfoValue(State.FIELD_LOCALE, checkInfo,
					new StringHash[] { originInfo });
			// On a duplicate the error names both fields and is shown through foregroundMessage,
			// and checkInfo becomes null, which is what the base check then receives.
			if (isExist(areacode, locale, getObjectId())) {
				StringBuilder error = new StringBuilder();
				error.append(getLocaleObjectString("message.error.infoIsExist"));
				error.append(":[");
				error.append(getLocaleObjectString("property." + State.FIELD_AREACODE)).append("=").append(areacode);
				error.append(", ").append(getLocaleObjectString("property." + State.FIELD_LOCALE)).append("=").append(locale);
				error.append("]");
				foregroundMessage(error.toString());
				checkInfo = null;
			}
		}
		return super.checkInfo(originInfo, checkInfo, isAdd);
	}

	private StringHash checkCode(StringHash originInfo, StringHash checkInfo) {
		String countryCode = getInfoValue(State.FIELD_COUNTRY, checkInfo,
				new StringHash[] { originInfo });
		String areaCode = getInfoValue(State.FIELD_AREACODE, checkInfo,
				new StringHash[] { originInfo });
		// Both codes must be non-empty, e.g. country code AB with area code 12 gives state_code
		// AB12; otherwise state_code keeps its current value.
		if (countryCode != null && !countryCode.isEmpty() && areaCode != null && !areaCode.isEmpty()) {
			checkInfo.put(State.FIELD_CODE, countryCode + areaCode);
		}
		return checkInfo;
	}

	private StringHash checkFullname(StringHash originInfo, StringHash checkInfo) {
		String fullname = getInfoValue(State.FIELD_FULLNAME, checkInfo,
				new StringHash[] { originInfo });
		// A blank fullname takes the name, and a null name leaves it blank.
		if (fullname == null || fullname.isEmpty()) {
			String name = getInfoValue(State.FIELD_NAME, checkInfo,
					new StringHash[] { originInfo });
			if (name != null) {
				checkInfo.put(State.FIELD_FULLNAME, name);
			}
		}
		return checkInfo;
	}

	private boolean isExist(String areacode, String locale, long stateId) {
		Condition condition = new Condition();
		condition.add(State.FIELD_AREACODE, areacode);
		condition.add(State.FIELD_LOCALE, locale);
		// With id 0 no exclusion is added, so any row with the same areacode and locale counts.
		if (stateId != 0) {
			// exclude the state itself
			condition.add(State.FIELD_ID, stateId, 10);
		}
		int total = getHost().getTotalRecords(getObject(), condition);
		if (total > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
		if (property == null || value == null || value.isEmpty() || condition == null) {
			return;
		}
		if (State.FIELD_SEARCH.equals(property.getName()) && value != null && !value.isEmpty()) {
			// prefix match
			condition.add(State.FIELD_SEARCH, value + "%", 9);
		} else {
			super.getCondition(tobject, property, value, condition);
		}
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition != null) {
			User user = getUser();
			// Users who are not normal auditors or customer-service users only see rows with
			// state_valid = 1; a resolved country also restricts rows to its code and locale.
			if (user == null || !user.isNormalUser(getHost()) || !(user.isAuditorRole() || user.isCustomerServiceRole())) {
				condition.add(State.FIELD_VALID, 1L);
			}
			Country country = getCountry();
			if (country != null) {
				condition.add(State.FIELD_COUNTRY, country.getCode());
				condition.add(State.FIELD_LOCALE, country.getLocale());
			}
		}
		return condition;
	}

	public CodeStructure getCodeStructure(StringHash info) {
		return getState(info);
	}

	public State getState(StringHash info) {
		if (info != null) {
			return new State(info);
		}
		return null;
	}

	public Country getCountry() {
		// The current object's state takes precedence over parameters, and the parameter lookup
		// runs only when both country_code and state_locale are non-empty. A failed lookup leaves
		// the field null, so the next call tries again.
		if (country != null) {
			return country;
		}
		State state = getState(getObjectInfo());
		if (state != null) {
			country = state.getCountry(getHost());
		} else {
			String countryCode = getParameterValue("country_code");
			String locale = getParameterValue(State.FIELD_LOCALE);
			if (countryCode != null && !countryCode.isEmpty() && locale != null && !locale.isEmpty()) {
				country = Country.GetCountry(getHost(), countryCode, locale);
			}
		}
		return country;
	}

	public String getObjectName() {
		return State.OBJECT;
	}
}
