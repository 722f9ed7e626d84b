/*
 * Reply is a record object that maps between a StringHash of reply_* fields and typed fields, and
 * lazily loads its Subject and Document through a Host. It also computes a bitmask of access
 * rights for a user. A reply points at either a subject or a document: the id setters clear the
 * other id and drop any cached objects. The Subject and Document are fetched on first use and
 * cached. setInfo restores both ids from stored data by writing documentId directly.
 */
package com.cybefen.subject;

import com.cybefen.group.Group;
import com.cybefen.group.Member;

import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

/**
 * Field name constants double as the keys used by setInfo and getInfo, so renaming one changes the
 * stored column it maps to.
 */
public class Reply extends ObjectStructure {

	public static final String OBJECT = "Reply";

	public static final String FIELD_ID = "reply_id";
	public static final String FIELD_CODE = "reply_code";
	public static final String FIELD_NAME = "reply_name";
	public static final String FIELD_SUMMARY = "reply_summary";
	public static final String FIELD_REMARK = "reply_remark";
    public static final String FIELD_STATUS = "reply_status";
      /**
       * Status values checked by isApply, isRelease and isStop.
       */
      public static final int STATUS_APPLY = 0;
      public static final int STATUS_NORMAL = 1;
      public static final int STATUS_STOP = -1;
    public static final String FIELD_OWNER = "reply_owner";
	public static final String FIELD_SUBJECT = "reply_subject";
	public static final String FIELD_DOCUMENT = "reply_document";

    String summary;
      String remark;
    int status;
    long subjectId;
     /**
      * Cached by getSubject and cleared whenever subjectId changes, so it never outlives the id it
      * was loaded for.
      */
     Subject subject;
    long documentId;
    Document document;
    long owner;

	public Reply(StringHash hash) {
		super(hash);
		setInfo(hash);
	}
        
	/**
	 * Missing keys fall back to whatever DataUtility.StringToLong and StringToInt return for them.
	 */
	public void setInfo(StringHash hash) {
		super.setInfo(hash);
		if ( hash == null ) 
			return;
		setOwner(DataUtility.StringToLong(hash.get(FIELD_OWNER)));
		setStatus(DataUtility.StringToInt(hash.get(FIELD_STATUS)));
		setSubjectId(DataUtility.StringToLong(hash.get(FIELD_SUBJECT)));
		// Assigned directly, not through setDocumentId. setSubjectId on the line above has just
		// zeroed documentId, and setDocumentId would zero subjectId again when the id is non-zero.
		// Going direct keeps both stored ids.
		this.documentId = DataUtility.StringToLong(hash.get(FIELD_DOCUMENT));
		document = null;
		setSummary(hash.get(FIELD_SUMMARY));
		setRemark(hash.get(FIELD_REMARK));
	}
		
	public StringHash getInfo() {
		StringHash hash = super.getInfo();
		if ( hash != null) {
			hash.put(FIELD_OWNER, getOwner());
			hash.put(FIELD_STATUS, getStatus());
			hash.put(FIELD_SUBJECT, getSubjectId());
			hash.put(FIELD_DOCUMENT, getDocumentId());
			hash.put(FIELD_SUMMARY, getSummary());
			hash.put(FIELD_REMARK, getRemark());
		}
		return hash;
	}

	/**
	 * A new id invalidates both links. setSubjectId(0) clears the subject and document, and
	 * setDocumentId(0) leaves subjectId at 0.
	 */
	public void setId(long id) {
		super.setId(id);
		setSubjectId(0);
		setDocumentId(0);
	}
                

	/**
	 * Loads once and caches the result. With a null host, a missing "Subject" object or no stored
	 * row, it returns null and retries on the next call.
	 */
	public Subject getSubject(Host host) {
		if ( subject == null && host != null) {
			TObject object = host.getObject("Subject");
			if ( object != null) {
				StringHash hash = host.getInfo(object, getSubjectId());
				if ( hash != null) {
					subject = new Subject(hash);
				}
			}
		}
		return subject;
	}

	/**
	 * Same lazy load as getSubject, but for the "Document" object and documentId.
	 */
	public Document getDocument(Host host) {
		if ( document == null && host != null) {
			TObject object = host.getObject("Document");
			if ( object != null) {
				StringHash hash = host.getInfo(object, getDocumentId());
				if ( hash != null) {
					document = new Document(hash);
				}
			}
		}
		return document;
	}
                
	/**
	 * Builds a bitmask by OR-ing constants into ret. A normal user needs a released subject whose
	 * own right allows reading; otherwise the result is 0. Read adds 2 and write adds 0x18. Any
	 * other user, including null, gets 3 only when the subject's listen level is at least 64, the
	 * subject is released or stopped, and its group is normal.
	 */
	protected int _getRight(Host host, User user) {
		int ret = 0;
		Subject subject = null;
		Document document = null;
		Member m = null;
		if ( user != null && user.isNormalUser(host) ) {
			subject = getSubject(host);
			if ( subject != null && subject.isReleaseSubject()) {
				int oright = subject.getRight(host);
				if ( Right.IsCanRead(oright)) {
					document = getDocument(host);
				}
				else {
					// An unreadable subject ends the check with no bits set, so the document is
					// never loaded.
					return ret;
				}
				m = Member.GetMember(host, user.getId(), subject.getGroupId());
				if ( haveReadRight(subject, document, m) ) {
					ret |= 2;
				}
				if ( haveWriteRight(subject, document, m, user) ) {
					ret |= 0x18;
				}
			}
		}
		else {
			subject = getSubject(host);
			if ( subject != null && subject.getListen() >= 64 &&
					(subject.isReleaseSubject() || subject.isStopSubject())) {
				Group group = subject.getGroup(host);
				if ( group != null && group.isNormalGroup() ) {
					ret |= 3;
				}
			}
		}
		return ret;
	}

	/**
	 * Readable unless the subject is still at the apply stage or the linked document is. A reply
	 * with no document needs only the subject check. The member argument is not consulted.
	 */
	private boolean haveReadRight(Subject subject, Document document, Member m) {
		boolean value = false;
		if ( subject != null && ! subject.isApplySubject()) {
			if (document == null || ! document.isApplyDocument() ) {
				value = true;
			}
		}
		return value;
	}

	/**
	 * Writable only on a released subject with no document or a released one, and then only by the
	 * reply's owner or a member with subject audit. user must be non-null; the only caller already
	 * guarantees that.
	 */
	private boolean haveWriteRight(Subject subject, Document document, Member m, User user) {
		boolean value = false;
		if (subject != null && subject.isReleaseSubject()) {
 			if ( document == null || document.isReleaseDocument()) {
				if ( user.getId() == getOwner() ) {
					value = true;
				}
				else if ( m != null && m.haveSubjectAudit()) {
					value = true;
				}
			}
		}
		return value;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

              public int getStatus() {
                  return status;
              }
        
              public void setStatus(int status) {
                  this.status = status;
              }

		public boolean isRelease() {
	if ( status == STATUS_NORMAL )
		return true;
	else 
		return false;
		}

		public boolean isApply() {
	if ( status == STATUS_APPLY )
		return true;
	else 
		return false;
		}

		public boolean isStop() {
	if ( status == STATUS_STOP )
		return true;
	else 
		return false;
		}
              
	public long getOwner() {
		return owner;
	}

	public void setOwner(long owner) {
		this.owner = owner;
	}
                
	public long getSubjectId() {
		return subjectId;
	}

	/**
	 * Changing the subject invalidates the cached subject and detaches any document.
	 */
	public void setSubjectId(long subjectId) {
		this.subjectId = subjectId;
		subject = null;
		documentId = 0;
		document = null;
	}

	public long getDocumentId() {
		return documentId;
	}

	/**
	 * A non-zero document id detaches the subject. A zero id leaves subjectId untouched, so
	 * callers can clear just the document.
	 */
	public void setDocumentId(long documentId) {
		this.documentId = documentId;
		document = null;
		if ( documentId != 0 ) {
			subjectId = 0;
			subject = null;
		}
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
        
	/**
	 * Returns null for a null host, a zero id, an unknown "Reply" object or no stored row.
	 */
	public static Reply GetReply(Host host, long replyId) {
		Reply reply = null;
		if ( host == null || replyId == 0) 
			return null;
		TObject object = host.getObject(OBJECT);
		if ( object == null )
			return null;
		StringHash hash = host.getInfo(object, replyId);
		if ( hash != null ) {
			reply = new Reply(hash);
		}
		return reply;
	}
                
	public String getObjectName() {
		return OBJECT;
	}

}
