/*
 * Runs operations on district records scoped to one city, which getCity resolves and keeps in the
 * city field once found. The city comes from the current object's info when there is one,
 * otherwise from request parameters. Rights, initial values and list conditions all depend on it,
 * and checkInfo fills a blank fullname from the name before the base checks run.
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

public class DistrictOp extends CodeStructureOp {
	/**
	 * Result of getCity; it stays null while no city resolves, so every call repeats the lookup
	 * until one is found.
	 */
	private City city;

	public DistrictOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	protected int _getRight() {
		int right = 0;
		User user = getUser();
		// Normal customer-service users start from 255, and without a resolvable city bit 4 is
		// cleared, giving 251; all other users get 1 when a city resolves and 0 otherwise.
		if (user != null && user.isNormalUser(getHost()) && user.isCustomerServiceRole()) {
			right = 255;
			City city = getCity();
			if (city == null) {
				right = right & ~4;
			}
		} else {
			City city = getCity();
			if (city != null) {
				right = right | 1;
			}
		}
		return right;
	}

	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			City city = getCity();
			if (city != null) {
				initInfo.put("district_city", city.getCode());
				initInfo.put("district_locale", city.getLocale());
				
				// auto value
				AutoValue autoValue = getObject().getAutoValue("district_code");
				if (autoValue != null) {
					// The base is set to the city code before the host computes the next value, so
					// the generated code depends on the current city; a null or empty result
					// leaves district_code out of the initial info.
					autoValue.setBase(city.getCode());
					String nextCode = getHost().getAutoValue(getObject(), null, autoValue);
					if (nextCode != null && !nextCode.isEmpty()) {
						initInfo.put("district_code", nextCode);
					}
				}
			}
		}
		return initInfo;
	}

	@Override
	public StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// check fullname
		checkFullname(originInfo, checkInfo);

		if (checkInfo != null) {
			checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
		}
		return checkInfo;
	}

	private StringHash checkFullname(StringHash originInfo, StringHash checkInfo) {
		// The fullname default is applied before the base check, so base validation sees the
		// filled-in district_fullname; values come through getInfoValue from checkInfo and
		// originInfo, and a null name leaves the fullname blank.
		String fullname = getInfoValue("district_fullname", checkInfo, new StringHash[] { originInfo });
		if (fullname == null || fullname.isEmpty()) {
			String name = getInfoValue("district_name", checkInfo, new StringHash[] { originInfo });
			if (name != null) {
				checkInfo.put("district_fullname", name);
			}
		}
		return checkInfo;
	}

	@Override
	protected void getCondition(TObject tobject, Property property, String value, Condition condition) {
		if (property == null || value == null || value.isEmpty() || condition == null) {
			return;
		}
		if ("district_search".equals(property.getName()) && value != null && !value.isEmpty()) {
			// prefix match
			condition.add("district_search", value + "%", 9);
		} else {
			super.getCondition(tobject, property, value, condition);
		}
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition != null) {
			User user = getUser();
			// Anyone who is not a normal user with the auditor or customer-service role only sees
			// rows with district_valid = 1; a resolved city further limits rows to its code and
			// locale.
			if (user == null || !user.isNormalUser(getHost()) || !(user.isAuditorRole() || user.isCustomerServiceRole())) {
				condition.add("district_valid", 1L);
			}
			City city = getCity();
			if (city != null) {
				condition.add("district_city", city.getCode());
				condition.add("district_locale", city.getLocale());
			}
		}
		return condition;
	}

	public CodeStructure getCodeStructure(StringHash info) {
		return getDistrict(info);
	}

	public District getDistrict(StringHash info) {
		if (info != null) {
			return new District(info);
		}
		return null;
	}

	public City getCity() {
		if (city != null) {
			return city;
		}
		// The current object's district wins; parameters are used only when there is none, and
		// district_locale is then required. city_code, city_name and city_fullname are tried in
		// that order, and the first non-empty one decides the lookup, e.g. an empty city_code with
		// city_name set searches by city_name.
		District district = getDistrict(getObjectInfo());
		if (district != null) {
			city = district.getCity(getHost());
		} else {
			String locale = getParameterValue("district_locale");
			if (locale == null || locale.isEmpty()) {
				return null;
			}
			String cityCode = getParameterValue("city_code");
			if (cityCode != null && !cityCode.isEmpty()) {
				city = City.GetCity(getHost(), "city_code", cityCode, locale);
			} else {
				String cityName = getParameterValue("city_name");
				if (cityName != null && !cityName.isEmpty()) {
					city = City.GetCity(getHost(), "city_name", cityName, locale);
				} else {
					String fullName = getParameterValue("city_fullname");
					if (fullName != null && !fullName.isEmpty()) {
						city = City.GetCity(getHost(), "city_fullname", fullName, locale);
					}
				}
			}
		}
		return city;
	}

	public String getObjectName() {
		return "District";
	}
}
