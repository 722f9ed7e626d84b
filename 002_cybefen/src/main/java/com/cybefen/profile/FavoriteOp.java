/*
 * Handles Favorite records within one FavoriteSet, chosen by the favorite_set_id request
 * parameter. That set is loaded once and cached, then used to derive the caller's rights, to
 * preset the set field on new records and to filter listings. Before saving, checkInfo runs a name
 * check, a duplicate-target check and the superclass check in that order, stopping at the first
 * one that returns null.
 */
package com.cybefen.profile;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Favorite operation
 */
public final class FavoriteOp extends ObjectOp {

	/**
	 * Cached by getFavoriteSet; stays null when the parameter is missing or 0.
	 */
	private FavoriteSet favoriteSet;

	public FavoriteOp(Host host) {
		super(host);
	}

	public FavoriteOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public FavoriteOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	/**
	 * Maps the set's right onto two bits: 1 when readable and 4 when writable. A set that is
	 * readable but not writable gives 1, both give 5, and no set gives 0.
	 */
	protected int _getRight() {
		int right = 0;
		User user = getUser();
		if (!(user != null && user.isNormalUser(getHost()))) {
			return right;
		}
		FavoriteSet favoriteSet = getFavoriteSet();
		if (favoriteSet != null) {
			int r = favoriteSet.getRight(getHost());
			if (Right.IsCanRead(r)) {
				right |= 1;
			}
			if (Right.IsCanWrite(r)) {
				right |= 4;
			}
		}
		return right;
	}

	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			FavoriteSet favoriteSet = getFavoriteSet();
			if (favoriteSet != null) {
				initInfo.put(Favorite.FIELD_SET, favoriteSet.getId());
			}
		}
		return initInfo;
	}

	protected StringHash checkInfo(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// Either info being null rejects the save. Each step returns null after showing its own
		// message, which skips the later steps.
		if (originInfo == null || checkInfo == null) {
			return null;
		}
		checkInfo = checkName(originInfo, checkInfo, isAdd);
		if (checkInfo != null) {
			checkInfo = checkExist(originInfo, checkInfo, isAdd);
			if (checkInfo != null) {
				checkInfo = super.checkInfo(originInfo, checkInfo, isAdd);
			}
		}
		return checkInfo;
	}

	private StringHash checkName(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		// The name, as getInfoValue resolves it from the new and original info, must be non-empty
		// and unique within its set. On edit the record's own id is excluded, so keeping an
		// unchanged name passes.
		String name = getInfoValue(Favorite.FIELD_NAME, checkInfo, originInfo);
		if (name == null || name.isEmpty()) {
			foregroundMessage(getFieldErrorString(Favorite.FIELD_NAME, getLocaleObjectString("message.error.notNull")));
			return null;
		}
		Condition condition = new Condition();
		condition.add(Favorite.FIELD_NAME, name);
		long setId = DataUtility.StringToLong(getInfoValue(Favorite.FIELD_SET, checkInfo, originInfo));
		condition.add(Favorite.FIELD_SET, setId);
		if (!isAdd) {// edit object: exclude itself
			condition.add(Favorite.FIELD_ID, getObjectId(), 10);
		}
		int total = getHost().getTotalRecords(getObject(), condition);
		if (total > 0) {
			foregroundMessage(getFieldErrorString(Favorite.FIELD_NAME, getLocaleObjectString("message.error.infoIsExist")));
			return null;
		}
		return checkInfo;
	}

	private StringHash checkExist(StringHash originInfo, StringHash checkInfo, boolean isAdd) {
		String linkObject = getInfoValue(Favorite.FIELD_LINKOBJECT, checkInfo, originInfo);
		long linkId = DataUtility.StringToLong(getInfoValue(Favorite.FIELD_LINKID, checkInfo, originInfo));
		String url = getInfoValue(Favorite.FIELD_URL, checkInfo, originInfo);
		// At least one target is required: a link object name, a nonzero link id or a URL.
		if ((linkObject == null || linkObject.isEmpty()) && linkId == 0 && (url == null || url.isEmpty())) {
			foregroundMessage(getLocaleObjectString("message.error.infoNotNull"));
			return null;
		}
		Condition condition = new Condition();
		// An empty link object or URL is matched as null, so two favorites in the same set clash
		// only when link object, link id and URL all agree. For example, two URL-only entries with
		// the same URL in set 3 clash, and the second is rejected with the error shown on the name
		// field.
		if (linkObject != null && !linkObject.isEmpty()) {
			condition.add(Favorite.FIELD_LINKOBJECT, linkObject);
		} else {
			condition.addNull(Favorite.FIELD_LINKOBJECT);
		}
		condition.add(Favorite.FIELD_LINKID, linkId);
		if (url != null && !url.isEmpty()) {
			condition.add(Favorite.FIELD_URL, url);
		} else {
			condition.addNull(Favorite.FIELD_URL);
		}
		if (!isAdd) {// edit object: exclude itself
			condition.add(Favorite.FIELD_ID, getObjectId(), 10);
		}
		long setId = DataUtility.StringToLong(getInfoValue(Favorite.FIELD_SET, checkInfo, originInfo));
		condition.add(Favorite.FIELD_SET, setId);
		int total = getHost().getTotalRecords(getObject(), condition);
		if (total > 0) {
			foregroundMessage(getFieldErrorString(Favorite.FIELD_NAME, getLocaleObjectString("message.error.infoIsExist")));
			return null;
		}
		return checkInfo;
	}

	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = super.getObjectCondition(tobject, para);
		if (condition == null) {
			return condition;
		}
		// Without a set parameter, the listing is not narrowed to a set.
		FavoriteSet favoriteSet = getFavoriteSet();
		if (favoriteSet != null) {
			condition.add(Favorite.FIELD_SET, favoriteSet.getId());
		}
		return condition;
	}

	public ObjectStructure getStructure(StringHash info) {
		return getFavorite(info);
	}

	public Favorite getFavorite(StringHash info) {
		if (info != null) {
			return new Favorite(info);
		}
		return null;
	}

	public String getObjectName() {
		return Favorite.OBJECT;
	}

	private FavoriteSet getFavoriteSet() {
		if (favoriteSet == null) {
			// The parameter is read again on each call until a set is found, because an id of 0
			// leaves the cache empty.
			long setId = DataUtility.StringToLong(getParameterValue("favorite_set_id"));
			if (setId != 0) {
				favoriteSet = FavoriteSet.GetFavoriteSet(getHost(), setId);
			}
		}
		return favoriteSet;
	}
}
