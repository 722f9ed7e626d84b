/*
 * Drives catalog records through the generic ObjectOp flow, adding code generation, tree-relative
 * filtering and visibility rules. A base catalog chosen by the base-id parameter is loaded lazily
 * and cached. Its code and leading non-digit prefix feed getCodeCondition, which asks the code
 * operation for a condition on either the child level or the same level. getInitInfo uses that
 * condition to pre-fill a new record with the next code, and getObjectCondition uses it to
 * restrict listings. getCondition limits searches to catalogs with no group or user, the current
 * user's own and an optional requested group.
 */
package com.cybefen.subject;

import com.cybefen.object.code.OldCodeOperation;
import com.cybefen.object.code.OldCodeOperationFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.Property;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.system.User;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class SubjectCatalogOp extends ObjectOp
{
	/**
	 * Request parameter; when true, codes are generated one level below the base catalog (tree
	 * mode 2).
	 */
	public static String KEY_ADDDOWN="tree-down";
	public static String KEY_ADDSAME="tree-same";
	
	/**
	 * Parameter carrying the id of the catalog that anchors code generation and tree filtering.
	 */
	public static final String KEY_BASE_ID="base-id";
	
	protected SubjectCatalog base;
	
	/**
	 * 0 until isTreeDown or isTreeSame first reads the parameters; then 1 for same level, 2 for
	 * one level down.
	 */
	private int treeType=0;
	
	public SubjectCatalogOp(Host host) {
		super(host);
	}
	
	public SubjectCatalogOp(String tokenCode, String clientIp, MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public SubjectCatalogOp(String tokenCode, String clientIp, StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}
	
	@Override
	public StringHash getInitInfo() {
		StringHash info=super.getInitInfo();
		if(info!=null) {
			String code=getInitCode();
			// The code field is left untouched when no code can be derived.
			if(code!=null) {
				info.put(getCodeField(), code);
			}
		}
		return info;
	}
	
	protected String getInitCode() {
		String code=null;
		Host host=getHost();
		TObject object=getObject();
		if(host!=null && object!=null) {
			String code_field=getCodeField();
			AutoValue av=object.getAutoValue(code_field);
			if(av!=null) {
				OldCodeOperation op=OldCodeOperationFactory.GetCodeOperation(av);
				if(op!=null) {
					String baseCode=null;
					SubjectCatalog base=getBase();
					if(base!=null) {
						baseCode=base.getCode();
					}
					Condition condition=getCodeCondition(baseCode,op,av);
					if(condition!=null) {
						StringBuilder sb=new StringBuilder();
						// With a positive step the highest existing code is stepped from,
						// otherwise the lowest.
						int step=av.getStep();
						if(step>0) {
							sb.append("MAX");
						} else {
							sb.append("MIN");
						}
						sb.append("(").append(code_field).append(")");
						condition.setSelect(sb.toString());
						String value=host.getDedicatedValue(object, code_field, null, condition);
						
						// getNextCode gets type 1 when value is an existing code found by the
						// condition, and type 2 when it is the base code or prefix.
						int type=1;
						
						// no existing code yet: derive the first one from the base code
						if(value==null) {
							type=2;
							if(baseCode!=null) {
								value=baseCode;
							} else {
								// When no base catalog is loaded getCodeBase returns null too, so
								// getNextCode then receives null.
								value=getCodeBase();
							}
						}
						code=op.getNextCode(value, type, av);
					}
				}
			}
		}
		return code;
	}
	
	/**
	 * The prefix comes from the base catalog's code, falling back to the AutoValue base when that
	 * is null or empty; the level argument is 2 for tree-down and 1 otherwise. Returns null when
	 * op is null.
	 */
	protected Condition getCodeCondition(String baseCode,OldCodeOperation op,AutoValue av) {
		Condition condition=null;
		if(op!=null) {
			String base=this.getCodeBase();
			if(base==null || base.isEmpty()) {
				base=av.getBase();
			}
			condition=op.getCodeCondition(getCodeField(), baseCode, base, 
				isTreeDown()?2:1
				, av);
		}
		return condition;
	}
	
	@Override
	protected Condition getCondition(TObject object, StringHash parameter) {
		Condition condition=super.getCondition(object, parameter);
		if(condition!=null) {
			// Builds an OR list: catalogs with neither group nor user, those of a normal user, and
			// those of a non-zero requested group. For user 7 and group 3 the command is
			// (catalog_group=0 AND catalog_user=0) OR catalog_user=7 OR catalog_group=3.
			StringBuilder sb=new StringBuilder();
			sb.append("(");
			sb.append(SubjectCatalog.FIELD_GROUP).append("=0").append(
				" AND ").append(SubjectCatalog.FIELD_USER).append("=0");
			sb.append(")");
			
			User user=getUser();
			if(user!=null && user.isNormalUser(getHost())) {
				sb.append(" OR ");
				sb.append(SubjectCatalog.FIELD_USER).append("=").append(user.getId());
			}
			
			long group=DataUtility.StringToLong(parameter.get(SubjectCatalog.FIELD_GROUP));
			if(group!=0) {
				sb.append(" OR ");
				sb.append(SubjectCatalog.FIELD_GROUP).append("=").append(group);
			}
			condition.addCommand(sb.toString());
		}
		return condition;
	}
	
	@Override
	protected void getCondition(TObject object, Property property, String value, Condition condition) {
		if(property!=null && value!=null && condition!=null) {
			String name=property.getName();
			if(name!=null && !name.isEmpty()) {
				// Owner object and type are matched exactly here and then still go on to the base
				// handling below.
				if(name.equals(SubjectCatalog.FIELD_OBJECT) || name.equals(SubjectCatalog.FIELD_TYPE)) {
					condition.add(name, value);
				} else if(name.equals(SubjectCatalog.FIELD_GROUP)) {
					// Group is skipped here because the command built by getCondition above
					// already covers it.
					return;
				}
			}
		}
		super.getCondition(object, property, value, condition);
	}

	@Override
	public Condition getObjectCondition(TObject object, StringHash parameter) {
		Condition condition=null;
		// isTreeDown runs first and fixes treeType to 1 or 2, so one of the two checks passes;
		// null is returned when the code field has no AutoValue or no code operation.
		if(isTreeDown() || isTreeSame()) {
			AutoValue av=this.getObject().getAutoValue(getCodeField());
			if(av!=null) {
				String base=null;
				SubjectCatalog code=this.getBase();
				if(code!=null) {
					base=code.getCode();
				}
				OldCodeOperation op=OldCodeOperationFactory.GetCodeOperation(av);
				if(op!=null) {
					condition=getCodeCondition(base,op,av);
				}
			}
		}
		return condition;
	}
	
	/**
	 * Loaded once from the base-id parameter and cached; a missing or zero id, or no record,
	 * leaves it null so the lookup repeats on the next call.
	 */
	protected SubjectCatalog getBase() {
		if(base==null) {
			long id=DataUtility.StringToLong(getParameterValue(KEY_BASE_ID));
			if(id!=0) {
				StringHash info=getHost().getInfo(getObject(), id);
				if(info!=null) {
					base=this.getSubjectCatalog(info);
				}
			}
		}
		return base;
	}
	
	protected String getCodeBase() {
		String base=null;
		SubjectCatalog code=getBase();
		if(code!=null) {
			// The pattern can match empty and find first matches at the start, so the result is
			// the leading non-digit prefix: "AB0102" gives "AB", "0102" an empty string.
			Pattern p=Pattern.compile("[^0-9]*");
			Matcher m=p.matcher(code.getCode());
			if(m.find()) {
				base=m.group();
			}
		}
		return base;
	}
	
	/**
	 * Whichever of isTreeDown or isTreeSame runs first fixes treeType for this object: run first
	 * with tree-down false, this sets 1, and isTreeSame then returns true regardless of tree-same.
	 */
	protected boolean isTreeDown() {
		if(treeType<=0) {
			if(DataUtility.StringToBoolean(getParameterValue(KEY_ADDDOWN))) {
				treeType=2;
			} else {
				treeType=1;
			}
		}
		if(treeType==2) {
			return true;
		}
		return false;
	}
	
	/**
	 * Run first with tree-same false, this sets treeType to 2, so isTreeDown then returns true.
	 */
	protected boolean isTreeSame() {
		if(treeType<=0) {
			if(DataUtility.StringToBoolean(getParameterValue(KEY_ADDSAME))) {
				treeType=1;
			} else {
				treeType=2;
			}
		}
		if(treeType==1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The code column is the object's code identity; null without an object.
	 */
	public String getCodeField() {
		TObject object=this.getObject();
		if(object!=null) {
			return object.getCodeIdentity();
		}
		return null;
	}
	
	protected int _getRight() {
		// Fixed right value 3, independent of any user.
		int right=3;
		
		return right;
	}
	
	@Override
	public String getObjectName() {
		return SubjectCatalog.OBJECT;
	}
	
	@Override
	public ObjectStructure getStructure(StringHash info) {
		return getSubjectCatalog(info);
	}
	
	/**
	 * Each call wraps the hash in a new SubjectCatalog; a null hash gives null, which getBase
	 * treats as no base.
	 */
	public SubjectCatalog getSubjectCatalog(StringHash info) {
		if(info!=null) {
			return new SubjectCatalog(info);
		}
		return null;
	}

}
