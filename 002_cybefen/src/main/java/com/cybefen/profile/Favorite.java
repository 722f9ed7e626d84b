/*
 * Represents a saved favorite that points either to another stored object (by object name and id)
 * or to a URL, kept in a FavoriteSet and owned by a user. setInfo and getInfo map the fields to
 * and from a StringHash. The linked object, the set and the owner are loaded lazily from the Host
 * and cached, and each matching id setter clears its cache so the next getter reloads. Access
 * rights are taken from the parent set.
 */
package com.cybefen.profile;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Internet favorite & bookmark item
 */
public final class Favorite extends ObjectStructure {

	public final static String OBJECT = "Favorite";
	public final static String FIELD_ID = "favorite_id";
	public final static String FIELD_CODE = "favorite_code";
	public final static String FIELD_NAME = "favorite_name";
	public final static String FIELD_LINKOBJECT = "favorite_linkObject";
	public final static String FIELD_LINKID = "favorite_linkId";
	public final static String FIELD_URL = "favorite_url";
	public final static String FIELD_COLOR = "favorite_color";
	public final static String FIELD_TAG = "favorite_tag";
	public final static String FIELD_SET = "favorite_set";
	public final static String FIELD_OWNER = "favorite_owner";

	private String linkObject;
	private long linkId;
	/**
	 * Cache for getLink, cleared by both setLinkObject and setLinkId, since either one changes the
	 * target.
	 */
	private ObjectStructure link;
	private String url;
	private String color;
	private String tag;
	private long favoriteSetId;
	private FavoriteSet favoriteSet;
	private long ownerId;
	private User owner;

	public Favorite() {

	}

	public Favorite(StringHash info) {
		super(info);
	}

	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null) {
			return;
		}
		setLinkObject(info.get(FIELD_LINKOBJECT));
		setLinkId(DataUtility.StringToLong(info.get(FIELD_LINKID)));
		setUrl(info.get(FIELD_URL));
		setColor(info.get(FIELD_COLOR));
		setTag(info.get(FIELD_TAG));
		setFavoriteSetId(DataUtility.StringToLong(info.get(FIELD_SET)));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
	}

	@Override
	public StringHash getInfo() {
		// Adds this class's fields to the superclass info; a null base info is returned unchanged.
		StringHash info = super.getInfo();
		if (info != null) {
			info.put(FIELD_LINKOBJECT, getLinkObject());
			info.put(FIELD_LINKID, getLinkId());
			info.put(FIELD_URL, getUrl());
			info.put(FIELD_COLOR, getColor());
			info.put(FIELD_TAG, getTag());
			info.put(FIELD_SET, getFavoriteSetId());
			info.put(FIELD_OWNER, getOwnerId());
		}
		return info;
	}

	/**
	 * A null or non-normal user gets 0; otherwise the right is whatever the parent FavoriteSet
	 * grants, or 0 when the set cannot be loaded.
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		// check parent set
		if (!(user != null && user.isNormalUser(host))) {
			return right;
		}
		FavoriteSet favoriteSet = getFavoriteSet(host);
		if (favoriteSet != null) {
			right = favoriteSet.getRight(host);
		}
		return right;
	}

	public void setLinkObject(String linkObject) {
		this.linkObject = linkObject;
		this.link = null;
	}

	public String getLinkObject() {
		return linkObject;
	}

	public void setLinkId(long linkId) {
		this.linkId = linkId;
		this.link = null;
	}

	public long getLinkId() {
		return linkId;
	}

	/**
	 * Loads only while the cache is null, so a lookup that yields null is retried on every call.
	 */
	public ObjectStructure getLink(Host host) {
		if (link == null) {
			link = ObjectStructure.GetObjectStructure(host, getLinkObject(), getLinkId());
		}
		return link;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getColor() {
		return color;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

	public void setFavoriteSetId(long favoriteSetId) {
		this.favoriteSetId = favoriteSetId;
		this.favoriteSet = null;
	}

	public long getFavoriteSetId() {
		return favoriteSetId;
	}

	/**
	 * Same lazy pattern as getLink: a set lookup that returns null is repeated on the next call.
	 */
	public FavoriteSet getFavoriteSet(Host host) {
		if (favoriteSet == null) {
			favoriteSet = FavoriteSet.GetFavoriteSet(host, getFavoriteSetId());
		}
		return favoriteSet;
	}

	public void setOwnerId(long ownerId) {
		this.ownerId = ownerId;
		this.owner = null;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public User getOwner(Host host) {
		if (owner == null) {
			owner = User.GetUser(host, getOwnerId());
		}
		return owner;
	}

	public String getObjectName() {
		return OBJECT;
	}

	public static Favorite GetFavorite(Host host, long favoriteId) {
		// A null host or id 0 returns null without a query; a missing object definition or record
		// also yields null.
		if (host == null || favoriteId == 0) {
			return null;
		}
		Favorite favorite = null;
		TObject tobject = host.getObject(OBJECT);
		if (tobject != null) {
			StringHash info = host.getInfo(tobject, favoriteId);
			if (info != null) {
				favorite = new Favorite(info);
			}
		}
		return favorite;
	}
}
