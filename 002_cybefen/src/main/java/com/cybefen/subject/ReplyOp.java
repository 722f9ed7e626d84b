/*
 * ReplyOp handles reply commands on top of SubjectObjectOp. It prefills new replies with a code,
 * name and document, and copies the remark into an empty summary. It computes a rights bitmask,
 * labels anonymous owners in field output, and records a user's recommend or oppose vote on a
 * subject. Votes are stored as ObjectRecord rows and then recounted into the subject's totals. The
 * document id and Document are cached per operation and reset whenever the target object changes.
 * The subject id comes from the request or the superclass, and otherwise from the document.
 */
package com.cybefen.subject;

import com.cybefen.group.Member;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectRecord;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.object.Unit;
import net.tekinfo.remoting.Field;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.Right;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ReplyOp extends SubjectObjectOp {

	/**
	 * Request parameter read by setAttitude; only 1 and -1 are accepted.
	 */
	public static final String FIELD_ATTITUDE = "reply_attitude" ;
		public static final int ATTITUDE_RECOMMENDED = 1;
		public static final int ATTITUDE_ANTI = -1;


	
	/**
	 * Cache for getDocumentId and getDocument, cleared by setObjectId and setObjectInfo so a
	 * previous reply's document is not reused.
	 */
	private long docId;
	private Document document;		

	public ReplyOp(Host host) {
		super(host);
	}

	public ReplyOp(String token, String ip,  StringHash hash, MessageListener listener) {
		super(token, ip, hash, listener);
	}

	/**
	 * The code is generated only when the subject has a code and the Reply object defines an auto
	 * value for reply_code. The next code is derived from the subject code and the current maximum
	 * stored under it.
	 */
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if ( initInfo == null ) {
			return initInfo;
		}

		String positionCode = null;
		// for init  reply_code
		Subject subject = getSubject();
		if ( subject != null) {
			positionCode = subject.getCode();
		}		
		if ( positionCode != null) {
			TObject object = null;
			AutoValue value = null;
			object = getObject();
			value = object.getAutoValue(Reply.FIELD_CODE);
			// next code after the current maximum under the subject code
			if (value != null) {
				String valueCode = getHost().getMaxValue(getObject(), Reply.FIELD_CODE, positionCode);

				String code = value.getNext(positionCode, valueCode);
				if (code != null && ! code.isEmpty()) {
					initInfo.put(Reply.FIELD_CODE, code);
				}	
			}		
		}
		
		// set Name
                StringBuilder sb = new StringBuilder();
                // The name is the localized "message.reply" text, a colon, then the document name
                // or else the subject name. For example, text "Reply" and document "Plan" give
                // "Reply:Plan". With neither, it is just "Reply:".
                sb.append(getLocaleObjectString("message.reply")).append(":");
                
		
		// append the document name, or the subject name if there is no document
		Document document = getDocument();
		if (document != null) {
			sb.append(document.getName());
		}
		else if (subject != null) {
			sb.append(subject.getName());
		}
                
                initInfo.put(Reply.FIELD_NAME, sb.toString());
		// Stores 0 here when no document id was supplied.
		initInfo.put(Reply.FIELD_DOCUMENT, getDocumentId());

		return initInfo;
	}
	
        /**
         * An empty summary is filled from the remark, cut to the summary property's maxlength in
         * bytes of the platform default charset. For example, maxlength 10 and a 14-byte remark
         * keep the first 10 bytes. A maxlength of 0 or less means no cut. No property means the
         * summary is left empty.
         */
        public StringHash checkInfo(StringHash oldHash, StringHash checkHash, boolean isAdd) {
		String value = getInfoValue(Reply.FIELD_SUMMARY, checkHash, oldHash);
		if ( value == null || value.isEmpty()) {
			value = getInfoValue(Reply.FIELD_REMARK, checkHash, oldHash);
			if ( value != null && ! value.isEmpty() ) {
				Property property = getObject().getProperty(Reply.FIELD_SUMMARY);
				if ( property != null) {
					int max = property.getMaxlength();
					if ( max > 0) {
						byte[] bs = value.getBytes();
						if ( bs.length > max) {
							byte[] newBs = new byte[max];
							System.arraycopy(bs, 0, newBs, 0, max);
							value = new String(newBs);
						}
					}
					if ( value != null) {
						checkHash.put(Reply.FIELD_SUMMARY, value);
					}
				}
			}
 		}
                
                return super.checkInfo(oldHash, checkHash, isAdd);
	}

               
	public void setObjectId(long id) {
		super.setObjectId(id);
		docId = 0;
		document = null;
	}

	public void setObjectInfo(StringHash hash) {
		super.setObjectInfo(hash);
		docId = 0;
		document = null;
	}

	/**
	 * Both branches start from the bitmask 0. A normal user on a non-apply subject gets 3 when the
	 * document, or the subject if there is no document, is readable. 4 is added when the subject
	 * (and document) is released, and 0x10 more if the user is an admin member of the subject's
	 * group. Other users get 7 only on a released subject with anonymous listening and no document
	 * or a released one.
	 */
	protected int _getRight() {
		int ret = 0;
		User user = getUser();
		Subject subject = getSubject();
		if ( subject == null) 
			return ret;
		Document document = getDocument();
		if ( user != null && user.isNormalUser(getHost()) ) {
			if ( ! subject.isApplySubject() ) {
				if ( document != null) {
					if ( ! document.isApplyDocument()) {
						int right = document.getRight(getHost());
						if ( Right.IsCanRead(right) ) {
			 				ret |= 3;
							if ( subject.isReleaseSubject() && document.isReleaseDocument()) {
								ret |= 4;
								Member member = Member.GetMember(getHost(), user.getId(), subject.getGroupId());
								if ( member != null && member.isAdminMember()) {
			 						ret |= 0x10;
								}
							}
						}
					}
				}
				else {
					int right = subject.getRight(getHost());
					if ( Right.IsCanRead(right) ) {
			 			ret |= 3;
						if ( subject.isReleaseSubject()) {
							ret |= 4;
							Member member = Member.GetMember(getHost(), user.getId(), subject.getGroupId());
							if ( member != null && member.isAdminMember()) {
			 					ret |= 0x10;
							}
						}
					}
				}
			}
		}
		else {
			if ( subject.getListen() == Subject.LISTEN_ANONYMOUS && 
					subject.isReleaseSubject()) {
				if ( document == null || document.isReleaseDocument()) {
					ret |= 7;
				}
			}
		}
		// this.document is the same object cached by getDocument above. Bit 4 survives only on a
		// released subject whose document, if any, is released.
		if ( ! subject.isReleaseSubject() || (this.document != null && ! this.document.isReleaseDocument())) {
			ret &= ~4;
		}
		return ret;
	}

        /**
         * Returns null when there is no command name. An owner value of 0 is shown with the
         * localized anonymous text, while its stored value is left unchanged.
         */
        public Field[] getFields(TObject object, StringHash valueHash, Unit[] unitArray, boolean readable) {
		String cmd = getCommandName();
		if ( cmd == null ) 
			return null;
			
		Field[] value = super.getFields(object, valueHash, unitArray, readable);
		if ( value != null && value.length > 0) {
			int len = value.length;
			for (int i = 0; i < len; i++) {
				if ( value[i] == null || value[i].getName() == null)
					continue;
				String name = value[i].getName();
				
				// reply_owner
				if ( name.equals(Reply.FIELD_OWNER)) {
					long owner = DataUtility.StringToLong(value[i].getValue());
					if ( owner == 0) {
						value[i].setShow(getLocaleObjectString("message.anonymous"));
					}
				}
			}
		}
		return value;
	}


		/**
		 * Each check reports its own localized message to the listener and returns false. It
		 * requires a released subject and a normal user who does not own the subject. The vote
		 * must be 1 or -1. An existing vote is updated only if it differs; a repeat of the same
		 * vote fails. Subject totals are recounted only after a successful write.
		 */
		public boolean setAttitude() {
		Subject subject = getSubject();
		if ( subject == null  || ! subject.isReleaseSubject()) {
			if ( getListener() != null) {
				getListener().appendln(getLocaleObjectString("message.error.subject"));
			}
			return false;
		} 

		User user = getUser();
		if (user == null || ! user.isNormalUser(getHost())) {
			if ( getListener() != null) {
				getListener().appendln(getLocaleObjectString("message.noRight"));
			}
			return false;
		}
		
		if ( subject.getOwnerId() == user.getId()) {
			if (getListener() != null) {
				getListener().appendln(getLocaleObjectString("message.error.attitude.self"));
			}
			return false;
		}
		
		int value = DataUtility.StringToInt(getParameterValue(FIELD_ATTITUDE));
		if ( value != ATTITUDE_RECOMMENDED && value != ATTITUDE_ANTI) {
			if (getListener() != null) {
				getListener().appendln(getLocaleObjectString("message.error.attitude"));
			}
			return false;
		}
		
		TObject recordObject = getHost().getObject("ObjectRecord");
		if ( recordObject == null) {
			if ( getListener() != null) {
				getListener().append("ObjectRecord").append(":").appendln(getLocaleObjectString("message.error.objectNotFound"));
			}
			return false;
		}

		boolean result = false;
		
		ObjectRecord record = getAttitude(recordObject, subject.getId(), user.getId());
		if ( record != null) {
			int old = DataUtility.StringToInt(record.getRemark());
			if ( old != value ) {
				StringHash updateHash = new StringHash();
				updateHash.put("record_remark", value);
				result = getHost().setInfo(recordObject, record.getId(), updateHash);
			}
			else {
				if (getListener() != null) {
					getListener().appendln(getLocaleObjectString("message.error.existAttitude"));
				}
			}
		}
		else {
			StringHash hash = new StringHash();
			hash.put("record_name", getLocaleObjectString("message.attitude"));
			hash.put("record_remark", value);
			hash.put("record_user", user.getId());
			hash.put("record_os", getHost().getClientOs());
			hash.put("record_ip", getHost().getClientIp());
			hash.put("record_userdisplay", user.getName());
			hash.put("record_time", getHost().currentTimeMillis());
			hash.put("record_object", "Subject");
			hash.put("record_objectid", subject.getId());
			hash.put("record_command", "attitude");
			long ret = getHost().addInfo(recordObject, hash);
			if ( ret > 0 ) {
				result = true;
			}
		}
		if ( result) {
			updateAttitude(recordObject);
		}
			
		return result;
	}
	
	/**
	 * Matches on object "Subject", the subject id, command "attitude" and the user. It fetches at
	 * most 20 rows and returns the first as an ObjectRecord, or null.
	 */
	private ObjectRecord getAttitude(TObject recordObject, long subjectId, long userId){
		Condition condition = new Condition();
		condition.add("record_object", "Subject");
		condition.add("record_objectid", subjectId);
		condition.add("record_command", "attitude");
		condition.add("record_user", userId);
		condition.setCount(20);
		Object[] objects = getHost().search(recordObject, condition);
		if ( objects == null || objects.length <= 0) {
			return null;
		}
		for (int i = 0; i < objects.length; i++) {
			if (objects == null) 
				continue;
			ObjectRecord record = new ObjectRecord((StringHash)objects[i]);
			return record;
		}
		return null;
	}
	
	/**
	 * Overwrites subject_recommended and subject_anti with fresh counts instead of incrementing,
	 * so updates and new votes both end up consistent.
	 */
	private void updateAttitude(TObject recordObject) {
		TObject subjectObject = getHost().getObject("Subject");
		if ( subjectObject == null) {
			if ( getListener() != null) {
				getListener().append("Subject").append(":").appendln(getLocaleObjectString("message.error.objectNotFound"));
			}
			return;
		}
		int[] array = getAttitudeCount(subjectObject, recordObject);
		if ( array == null || array.length < 2) 
			return;
		StringHash hash = new StringHash();
		hash.put("subject_recommended", array[0]);
		hash.put("subject_anti", array[1]);
		getHost().setInfo(subjectObject, getSubjectId(), hash);
	}
	
	/**
	 * Joins subject and record on record_objectid = subject_id and runs two COUNT(*) queries on
	 * copies of one base condition, one for remark 1 and one for -1. A query with no row leaves
	 * its slot at 0. The result is {recommended, anti}.
	 */
	private int[] getAttitudeCount(TObject subjectObject, TObject recordObject) {
		TObject[] objectArray = new TObject[]{subjectObject, recordObject};
		Condition condition = new Condition();
		condition.addCommand("record_objectid" + "=" + "subject_id");
		condition.add("record_command", "attitude");
		condition.add("record_object", "Subject");
		condition.add("record_objectid", getSubjectId());
		condition.setSelect("COUNT(*) count");
		int[] array = new int[2];
		Condition newCond = condition.getCopy();
		newCond.add("record_remark", (long) ATTITUDE_RECOMMENDED);
		Object[] objects = getHost().search(objectArray, newCond);
		if ( objects != null && objects.length > 0 && objects[0] != null ) {
			StringHash hash =  (StringHash) objects[0];
			array[0] = DataUtility.StringToInt(hash.get("count"));
		}
		newCond = condition.getCopy();
		newCond.add("record_remark", (long) ATTITUDE_ANTI);
		objects = getHost().search(objectArray, newCond);
		if ( objects != null && objects.length > 0 && objects[0] != null ) {
			StringHash hash =  (StringHash) objects[0];
			array[1] = DataUtility.StringToInt(hash.get("count"));
		}
		return array;
	}

        public String getObjectName() { 
                return Reply.OBJECT ; 
        }
                  

	public ObjectStructure getStructure(StringHash hash) {
		return getReply(hash);
	}

	public Reply getReply(StringHash hash) {
		Reply value = null;
		if ( hash != null) {
			value = new Reply(hash);
		}
		return value;
	}
        
	protected String getSubjectField() {
		return Reply.FIELD_SUBJECT;
	}
	
	/**
	 * Reads reply_document, then doc_id. A result of 0 is not remembered, so it is re-read on
	 * every call.
	 */
	public long getDocumentId() {
		if ( docId == 0 ) {
			docId = DataUtility.StringToLong(getParameterValue(Reply.FIELD_DOCUMENT)); 
	  		if ( docId == 0) {
	    		docId = DataUtility.StringToLong(getParameterValue("doc_id")); 		
	  		} 
		}
		return docId;
	}

	public Document getDocument() {
		if (document == null) {
			document = Document.GetDocument(getHost(), getDocumentId());
		}
		return document;
	}
        
	/**
	 * Uses the cached value, then the superclass lookup, then the document's subject. It stays 0
	 * when none of these yields an id.
	 */
	public long getSubjectId() {
		if ( subjectId == 0) {
			subjectId = super.getSubjectId();
			if ( subjectId == 0) {
				Document document = getDocument();
				if ( document != null ) {
					subjectId = document.getSubjectId();
				}
			}
		}
		return subjectId;
	}
}
