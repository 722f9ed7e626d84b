/*
 * Maps a catalog record, held as a StringHash, onto typed fields and moves through the code
 * hierarchy of such records. setInfo and getInfo copy the owner object, type, group and user
 * values between the hash and the fields, on top of what the base structure handles. getUp,
 * GetDown, getFirstClass and GetSubjectCatalog each turn a code into a Condition and run it
 * through Host.search. GetUpString and GetFirstClassString build the code patterns those searches
 * match, sizing a level by the AutoValue digit count of the code field, or 4 when that is not
 * positive.
 */
package com.cybefen.subject;

import com.cybefen.object.code.OldCodeOperation;
import com.cybefen.object.code.OldCodeOperationFactory;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class SubjectCatalog extends ObjectStructure
{
	/**
	 * Object name returned by getObjectName and used by GetSubjectCatalog to find the object on
	 * the host.
	 */
	public static final String OBJECT="SubjectCatalog";
	
	public static final String FIELD_ID="catalog_id";
	public static final String FIELD_CODE="catalog_code";
	public static final String FIELD_NAME="catalog_name";
	
	/**
	 * Column naming the object a catalog belongs to; getUp matches a parent only within the same
	 * owner object and type.
	 */
	public static final String FIELD_OBJECT="catalog_object";
	public static final String OBJECT_DEFAULT="default";
	public static final String FIELD_TYPE="catalog_type";
	public static final String FIELD_GROUP="catalog_group";
	public static final String FIELD_USER="catalog_user";
	
	private String ownerObject;
	private String type;
	private long groupId;
	private long userId;

	public SubjectCatalog(StringHash info) {
		super(info);
	}
	
	@Override
	public void setInfo(StringHash info) {
		super.setInfo(info);
		
		// Base fields are set first; on a null hash the four catalog fields keep their current
		// values.
		if(info==null) {
			return;
		}
		
		setOwnerObjectName(info.get(FIELD_OBJECT));		
		
		setType(info.get(FIELD_TYPE));
		
		// Group and user arrive as text and are parsed with DataUtility.StringToLong; getInfo
		// writes them back as longs.
		setGroupId(DataUtility.StringToLong(info.get(FIELD_GROUP)));
		
		setUserId(DataUtility.StringToLong(info.get(FIELD_USER)));
	}

	@Override
	public StringHash getInfo() {
		StringHash info=super.getInfo();
		// Catalog fields are added only when the base class returned a hash; a null result is
		// passed through.
		if(info!=null) {
			info.put(FIELD_OBJECT, getOwnerObjectName());
			info.put(FIELD_TYPE, getType());
			info.put(FIELD_GROUP, getGroupId());
			info.put(FIELD_USER, getUserId());
		}
		return info;
	}

	protected int _getRight(Host host, User user) {
		// Returns the fixed right value 3 whatever the host and user.
		int right=3;
		
		return right;
	}
	
	public String getCodeField() {
		return FIELD_CODE;
	}
	
	public String getCodeValue() {
		return getCode();
	}

	public String getOwnerObjectName() {
		return ownerObject;
	}

	public void setOwnerObjectName(String objectName) {
		this.ownerObject = objectName;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupId) {
		this.groupId = groupId;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}
	
	@Override
	public String getObjectName() {
		return OBJECT;
	}
	
	/**
	 * Finds the parent record: the code operation for the code field's AutoValue derives the
	 * parent code, and one record with that code and the same owner object and type is fetched.
	 * Returns null when the code is empty, the host or object is missing, no parent code is
	 * derived, or nothing matches.
	 */
	public StringHash getUp(Host host) {
		StringHash info=null;
		String code=getCodeValue();
		if(code==null || code.length()<1) {
			return info;
		}
		if(host!=null) {
			TObject object=host.getObject(getObjectName());
			if(object!=null) {
				String up=null;
				
				AutoValue av=object.getAutoValue(getCodeField());
				if(av!=null) {
					OldCodeOperation op=OldCodeOperationFactory.GetCodeOperation(av);
					if(op!=null) {
						up=op.getUpCode(code, av.getBase(), av);
					}
				}
				
				if(up!=null && !up.isEmpty()) {
					Condition condition=new Condition();
					condition.add(getCodeField(), up);
					condition.add(FIELD_OBJECT, this.getOwnerObjectName());
					condition.add(FIELD_TYPE, getType());
					// At most one row is requested, and the loop below takes the first non-null
					// entry of the result.
					condition.setCount(1);
					condition.setOrder(getCodeField());
					
					Object[] infos=host.search(object, condition);
					if(infos!=null && infos.length>0) {
						for(int i=0;i<infos.length;i++) {
							info=(StringHash)infos[i];
							if(info!=null) {
								break;
							}
						}
					}
				}
			}
		}
		return info;
	}
	
	// Replaces the last non-zero level of the code (digit characters per level) with ch
	public static StringBuilder GetUpString(StringBuilder sb,int digit,char ch,int len) {
		// A non-positive len starts with one level. With digit 4 and ch '_', "01020304" takes its
		// last 4 characters, "0304", which are non-zero, so the result is "0102____".
		if(len<=0) len=digit;
		String s=null;
		if(sb!=null) {
			// Shorter than the span: pad with leading zeros and return without replacing anything;
			// "000000" with digit 4 has a zero last level, recurses with len 8 and comes back as
			// "00000000".
			if(sb.length()<len) {
				int pad=len-sb.length();
				for(int i=0;i<pad;i++) {
					sb.insert(0, '0');
				}
			} else {
				if(sb.length()>len) {
					s=sb.substring(sb.length()-len);
				} else {
					// Exactly len long: nothing lies left of the span, so the code is returned
					// unchanged; "12340000" with digit 4 ends here once its zero last level widens
					// len to 8.
					return sb;
				}
			}
		}
		if(s!=null) {
			// A zero span widens by one more level and retries, so trailing zero levels join the
			// span that is replaced.
			if(DataUtility.StringToInt(s)==0) {
				sb=GetUpString(sb, digit,ch, len+digit);
			} else {
				// Keeps everything left of the span and fills the whole span with ch: "0102030000"
				// with digit 4 becomes "01" plus eight ch.
				sb=new StringBuilder(sb.substring(0, sb.length()-len));
				for(int i=0;i<len;i++) {
					sb.append(ch);
				}
				return sb;
			}
		}		
		return sb;
	}
	
	/**
	 * Searches records whose code matches the code with its last non-zero level turned into '_'
	 * characters, paged by skip and count; a null order sorts by the code field. A code no longer
	 * than one level returns null without searching.
	 */
	public static Object[] GetDown(Host host,TObject object,String codeField,
			String code,String order,int skip,int count) {
		Object[] infos=null;
		if(code==null) code="";
		if(order==null) order=codeField;
		if(host!=null && object!=null) {
			int digit=4;
			AutoValue av=object.getAutoValue(codeField);
			if(av!=null && av.getDigit()>0) {
				digit=av.getDigit();
			}
			if(code.length()>digit) {
				// The code goes through Condition.GetLikeValue with the host before GetUpString
				// adds the '_' span.
				code=Condition.GetLikeValue(code, host);
				StringBuilder sb=new StringBuilder(code);
				
				sb=SubjectCatalog.GetUpString(sb, digit, '_', 0);
				
				Condition condition=new Condition();
				condition.add(codeField, sb.toString(),9);
				condition.setOrder(order);
				condition.setSkip(skip);
				condition.setCount(count);
				
				infos=host.search(object, condition);
			}
		}
		return infos;
	}
	
	/**
	 * Adds the first-level pattern from GetFirstClassString to the caller's condition, which is
	 * changed in place, and orders by the code field; returns null without a host or object.
	 */
	public static Object[] getFirstClass(Host host,TObject object,String codeField,Condition condition) {
		Object[] infos=null;
		if(host!=null && object!=null) {
			String s=GetFirstClassString(host, object, codeField);
			
			condition.add(codeField, s,9);
			condition.setOrder(codeField);
			
			infos=host.search(object, condition);
		}
		return infos;
	}
	
	/**
	 * Builds the AutoValue base prefix, one level of '_' and zeros for the rest, sized by the
	 * longest trimmed code the host reports: base "A", digit 4 and length 12 give "A____00000000".
	 * Gives an empty string when the host is missing or not alive, and only the base when that
	 * length is not positive.
	 */
	public static String GetFirstClassString(Host host,TObject object,String codeField) {
		StringBuilder sb=new StringBuilder();
		if(host!=null && host.isAlive() && object!=null) {
			String base=null;
			int digit=4;
			
			AutoValue av=object.getAutoValue(codeField);
			if(av!=null) {
				base=av.getBase();
				if(av.getDigit()>0) {
					digit=av.getDigit();
				}
			}
			
			String maxs=host.getMaxValue(object, "length(alltrim("+codeField+"))", base);
			int len=DataUtility.StringToInt(maxs);
			
			if(base!=null) {
				sb.append(base);
			}
			if(len>0) {
				for(int i=0;i<digit;i++) {
					sb.append('_');
				}
				// When the longest code is no longer than one level, no zeros follow the
				// underscores.
				for(int i=0;i<len-digit;i++) {
					sb.append('0');
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Looks a catalog up by exact code and takes only the first row; null input, an unknown object
	 * or no match each give null.
	 */
	public static SubjectCatalog GetSubjectCatalog(Host host,String code) {
		if(host==null || code==null || code.isEmpty()) {
			return null;
		}
		TObject object=host.getObject(OBJECT);
		if(object==null) {
			return null;
		}
		Condition condition=new Condition();
		condition.add(FIELD_CODE, code);
		condition.setCount(1);
		Object[] infos=host.search(object, condition);
		if(infos!=null && infos.length>0 && infos[0]!=null) {
			return new SubjectCatalog((StringHash)infos[0]);
		}
		return null;
	}
	
}
