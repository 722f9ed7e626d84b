/*
 * A document attached to a subject, stored as a StringHash of doc_* fields: setInfo and getInfo
 * convert between the hash and typed fields, and a record with a blank status counts as released.
 * The document loads its Subject lazily and caches it; changing the subject id clears that cache.
 * Access rights start from the subject's right. An unreleased document is open only to its owner,
 * customer service, or a subject auditor of the subject's group, and a stopped one is masked
 * further. GetDocument loads one by id through the host.
 */
package com.cybefen.subject;

import com.cybefen.group.Member;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/*
 *  <p>
 * 话题文档信息
 * </p>
 */
public class Document extends ObjectStructure {
	/**
	 * 对象名称
	 */
	public static final String OBJECT = "Document";
	/**
	 * 对象属性
	 */
	public static final String FIELD_ID = "doc_id";
	public static final String FIELD_CODE = "doc_code";
	public static final String FIELD_NAME = "doc_name";
	public static final String FIELD_SUBJECT = "doc_subject";
	public static final String FIELD_AUTHOR = "doc_author";
	public static final String FIELD_KEYWORDS = "doc_keywords";
	public static final String FIELD_SUMMARY = "doc_summary";
	public static final String FIELD_MIME = "doc_mime";
	public static final String FIELD_STATUS = "doc_status";
	/**
	 * 文档状态
	 */
	public static final int STATUS_APPLY = 0; // 申请的文档
	public static final int STATUS_RELEASE = 1; // 已发布的文档（默认）
	public static final int STATUS_STOP = -1; // 已停止的文档
	public static final String FIELD_OWNER = "doc_owner";
	public static final String FIELD_PATH = "doc_path";
	public static final String FIELD_BLOB = "doc_blob"; // 文档内容，不读入结构
	public static final String FIELD_LENGTH = "doc_length";

	/**
	 * 构造函数
	 * 
	 * @param info
	 */
	public Document(StringHash info) {
		super(info);
	}

	/**
	 * 设置文档信息；没有状态的文档为已发布的文档
	 */
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		if (info == null)
			return;
		setSubjectId(DataUtility.StringToLong(info.get(FIELD_SUBJECT)));
		setAuthor(info.get(FIELD_AUTHOR));
		setKeywords(info.get(FIELD_KEYWORDS));
		setSummary(info.get(FIELD_SUMMARY));
		setMime(info.get(FIELD_MIME));
		String status = info.get(FIELD_STATUS);
		// A missing, empty or all-space status becomes STATUS_RELEASE (1). An explicit "0" still
		// gives STATUS_APPLY, and "-1" gives STATUS_STOP.
		if (status == null || status.trim().isEmpty())
			setStatus(STATUS_RELEASE);
		else
			setStatus(DataUtility.StringToInt(status));
		setOwnerId(DataUtility.StringToLong(info.get(FIELD_OWNER)));
		setPath(info.get(FIELD_PATH));
		setLength(DataUtility.StringToLong(info.get(FIELD_LENGTH)));
	}

	/**
	 * 获取文档信息
	 */
	@Override
	public StringHash getInfo() {
		StringHash info = super.getInfo();
		// Unlike the parent, a null parent hash is replaced with a fresh one, so this method never
		// returns null.
		if (info == null)
			info = new StringHash();
		info.put(FIELD_SUBJECT, getSubjectId());
		info.put(FIELD_AUTHOR, getAuthor());
		info.put(FIELD_KEYWORDS, getKeywords());
		info.put(FIELD_SUMMARY, getSummary());
		info.put(FIELD_MIME, getMime());
		info.put(FIELD_STATUS, getStatus());
		info.put(FIELD_OWNER, getOwnerId());
		info.put(FIELD_PATH, getPath());
		info.put(FIELD_LENGTH, getLength());
		return info;
	}

	public long getSubjectId() {
		return subjectId;
	}

	/**
	 * Dropping the cached Subject makes getSubject load the one for the new id, not return the old
	 * one.
	 */
	public void setSubjectId(long id) {
		this.subjectId = id;
		this.subject = null;
	}

	/**
	 * 获取文档所属的话题
	 * 
	 * @param host
	 * @return
	 */
	public Subject getSubject(Host host) {
		// A null result is not cached, so each later call tries the lookup again.
		if (subject == null)
			subject = Subject.GetSubject(host, getSubjectId());
		return subject;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getKeywords() {
		return keywords;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * 判断是否为申请中的文档
	 * 
	 * @return
	 */
	public boolean isApplyDocument() {
		if (getStatus() == STATUS_APPLY)
			return true;
		return false;
	}

	/**
	 * 判断是否为已发布的文档
	 * 
	 * @return
	 */
	public boolean isReleaseDocument() {
		if (getStatus() == STATUS_RELEASE)
			return true;
		return false;
	}

	/**
	 * 判断是否为已停止的文档
	 * 
	 * @return
	 */
	public boolean isStopDocument() {
		if (getStatus() == STATUS_STOP)
			return true;
		return false;
	}

	public long getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(long id) {
		this.ownerId = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	/**
	 * 获取用户访问文档的权限：文档的权限跟随其话题的权限；
	 * 未发布的文档只有其所有者、客服与话题审核人可以访问，已停止的文档只能读取
	 * 
	 * @param host
	 * @param user
	 * @return
	 */
	protected int _getRight(Host host, User user) {
		int right = 0;
		Subject subject = getSubject(host);
		// Without a subject there is nothing to inherit, so the right is 0.
		if (subject == null)
			return right;
		// The right of the subject
		right = subject._getRight(host, user);
		// A released document gets exactly the subject's right. For an applied document a keeper
		// also gets the subject's right, and anyone else gets 0. For a stopped document a keeper's
		// right is ANDed with 0x23: 255 & 0x23 = 35, and 2 & 0x23 = 2. Being a keeper only unlocks
		// the subject's right and adds none, so a keeper with a subject right of 0 still gets 0.
		if (isReleaseDocument())
			return right;
		// Apply or stopped document
		if (!isDocumentKeeper(host, user, subject))
			return 0;
		if (isStopDocument())
			right &= 0x23;
		return right;
	}

	/**
	 * 判断用户是否可访问未发布的文档：文档所有者、客服、话题所在小组的话题审核人
	 * 
	 * @param host
	 * @param user
	 * @param subject
	 * @return
	 */
	private boolean isDocumentKeeper(Host host, User user, Subject subject) {
		// Anonymous or non-normal users are never keepers, so they cannot see unreleased
		// documents.
		if (user == null || !user.isNormalUser(host))
			return false;
		if (user.isCustomerServiceRole() || getOwnerId() == user.getId())
			return true;
		// The membership looked up is in the subject's group. It must be a normal member with
		// subject audit, so an audit member who is not normal is refused.
		Member member = Member.GetMember(host, user.getId(), subject.getGroupId());
		if (member != null && member.isNormalMember() && member.haveSubjectAudit())
			return true;
		return false;
	}

	/**
	 * 根据文档ID获取文档对象
	 * 
	 * @param host
	 * @param documentId
	 * @return
	 */
	public static Document GetDocument(Host host, long documentId) {
		// A missing or dead host, or id 0, returns null without a lookup.
		if (host == null || !host.isAlive() || documentId == 0)
			return null;
		Document document = null;
		// If the host has no Document object or no record for the id, the result is null.
		TObject documentobj = host.getObject(Document.OBJECT);
		if (documentobj != null) {
			StringHash documentinfo = host.getInfo(documentobj, documentId);
			if (documentinfo != null)
				document = new Document(documentinfo);
		}
		return document;
	}

	@Override
	public String getObjectName() {
		return OBJECT;
	}

	// Document subject
	private long subjectId;
	private Subject subject;

	// Document info
	private String author;
	private String keywords;
	private String summary;
	private String mime;
	/**
	 * Holds STATUS_APPLY, STATUS_RELEASE or STATUS_STOP, or any other integer read from the
	 * record. The three is*Document tests are then all false.
	 */
	private int status;

	// Document creator
	private long ownerId;

	// Document content
	private String path;
	private long length;
}
