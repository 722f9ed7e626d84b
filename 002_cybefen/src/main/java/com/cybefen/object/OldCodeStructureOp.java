/*
 * Adds tree handling to operations on objects with hierarchical codes: request parameters name a
 * base record and say whether new rows go under it or beside it. From these the class builds the
 * search condition and proposes the next code for a new record. getBase loads and caches the base
 * record, and isTreeDown and isTreeSame decide the mode. getCodeCondition turns both into a
 * condition through the OldCodeOperation picked for the code field's AutoValue, and getInitCode
 * runs that condition with MAX or MIN to find the limiting code.
 */
package com.cybefen.object;

import com.cybefen.object.code.OldCodeOperation;
import com.cybefen.object.code.OldCodeOperationFactory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tekinfo.database.Condition;
import net.tekinfo.object.AutoValue;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.object.ObjectStructure;
import net.tekinfo.object.TObject;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public abstract class OldCodeStructureOp extends ObjectOp {
	public static String KEY_ADDDOWN = "tree-down";
	public static String KEY_ADDSAME = "tree-same";
	public static final String KEY_BASE_ID = "base-id";

	/**
	 * 0 means undecided, 1 means same level and 2 means below the base; the value is fixed by
	 * whichever of isTreeDown or isTreeSame runs first.
	 */
	private int treeType = 0;
	protected OldCodeStructure base;

	public OldCodeStructureOp(Host host) {
		super(host);
	}

	public OldCodeStructureOp(String tokenCode, String clientIp,
			MessageListener listener) {
		super(tokenCode, clientIp, listener);
	}

	public OldCodeStructureOp(String tokenCode, String clientIp,
			StringHash parameters, MessageListener listener) {
		super(tokenCode, clientIp, parameters, listener);
	}

	@Override
	public ObjectStructure getStructure(StringHash info) {
		return this.getOldCodeStructure(info);
	}

	public abstract OldCodeStructure getOldCodeStructure(StringHash info);

	@Override
	public StringHash getInitInfo() {
		StringHash initInfo = super.getInitInfo();
		if (initInfo != null) {
			// A null code leaves the init info without a value for the code field.
			String initCode = this.getInitCode();
			if (initCode != null) initInfo.put(this.getCodeField(), initCode);
		}
		return initInfo;
	}

	protected String getInitCode() {
		String code = null;

		Host host = this.getHost();
		TObject tobject = this.getObject();
		if (host == null || tobject == null) return code;

		String codeField = this.getCodeField();
		AutoValue av = tobject.getAutoValue(codeField);
		if (av == null) return code;

		OldCodeOperation codeOperation = OldCodeOperationFactory
				.GetCodeOperation(av);
		if (codeOperation == null) return code;

		String baseCode = null;
		OldCodeStructure baseStructure = this.getBase();
		if (baseStructure != null) {
			baseCode = baseStructure.getCode();
		}

		Condition condition = this.getCodeCondition(baseCode, codeOperation, av);
		if (condition == null) return code;

		StringBuilder select = new StringBuilder();
		// A positive step means codes grow, so the largest matching code is the limit; otherwise
		// the smallest is.
		int step = av.getStep();
		if (step > 0) {
			select.append("MAX");
		} else {
			select.append("MIN");
		}
		select.append("(").append(codeField).append(")");
		condition.setSelect(select.toString()); // 用SQL語法MAX取拿到最大值，不透過程式

		String limitCode = host.getDedicatedValue(tobject, codeField, null,
				condition);
		// Type 1 is passed when the query found a limiting code; type 2 when it found none, with
		// the base record's code or, failing that, getCodeBase() as the starting value.
		int type = 1;
		if (limitCode == null) {
			type = 2;
			if (baseCode != null) {
				limitCode = baseCode;
			} else {
				limitCode = this.getCodeBase();
			}
		}

		code = codeOperation.getNextCode(limitCode, type, av);
		return code;
	}

	protected Condition getCodeCondition(String baseCode,
			OldCodeOperation codeOperation, AutoValue autoValue) {
		Condition condition = null;
		if (codeOperation != null) {
			String base = this.getCodeBase();
			// An empty or missing prefix from the base record falls back to the AutoValue base.
			if (base == null || base.isEmpty()) base = autoValue.getBase();
			// Mode 2 is passed when rows are added below the base, and 1 otherwise.
			condition = codeOperation.getCodeCondition(this.getCodeField(),
					baseCode, base, this.isTreeDown() ? 2 : 1, autoValue);
		}
		return condition;
	}

	@Override
	public Condition getObjectCondition(TObject tobject, StringHash para) {
		Condition condition = null;

		// Outside these tree checks no condition is returned.
		if (this.isTreeDown() || this.isTreeSame()) {
			AutoValue autoValue = this.getCodeAutoValue();
			if (autoValue != null) {
				String baseCode = null;
				OldCodeStructure baseStructure = this.getBase();
				if (baseStructure != null) {
					baseCode = baseStructure.getCode();
				}
				OldCodeOperation codeOperation = OldCodeOperationFactory
						.GetCodeOperation(autoValue);
				if (codeOperation != null) {
					condition = this.getCodeCondition(baseCode, codeOperation,
							autoValue);
				}
			}
		}
		return condition;
	}

	protected AutoValue getCodeAutoValue() {
		return this.getObject().getAutoValue(this.getCodeField());
	}

	protected OldCodeStructure getBase() {
		if (this.base == null) {
			// Loaded once from the base-id parameter; an id of 0 or a missing row leaves base
			// null, so the lookup is tried again on the next call.
			long baseId = DataUtility.StringToLong(this
					.getParameterValue(KEY_BASE_ID));
			if (baseId != 0) {
				StringHash info = this.getHost().getInfo(this.getObject(),
						baseId);
				if (info != null) {
					this.base = this.getOldCodeStructure(info);
				}
			}
		}
		return this.base;
	}

	protected String getCodeBase() {
		String base = null;

		OldCodeStructure codeStructure = this.getBase();
		if (codeStructure != null) {
			// The pattern can match empty and find starts at index 0, so the result is the leading
			// non-digit run: AB0102 gives AB, and 0102 gives an empty string.
			Pattern p = Pattern.compile("[^0-9]*");
			Matcher m = p.matcher(codeStructure.getCode()); // 擷取非數字字串
			if (m.find()) {
				base = m.group();
			}
		}
		return base;
	}

	protected boolean isTreeDown() {
		// Whichever of isTreeDown and isTreeSame runs first sets treeType from its own parameter;
		// later calls of either only read the cached value.
		if (this.treeType <= 0) {
			if (DataUtility.StringToBoolean(this
					.getParameterValue(KEY_ADDDOWN))) {
				this.treeType = 2;
			} else {
				this.treeType = 1;
			}
		}
		if (this.treeType == 2) return true;
		return false;
	}

	protected boolean isTreeSame() {
		if (this.treeType <= 0) {
			if (DataUtility.StringToBoolean(this
					.getParameterValue(KEY_ADDSAME))) {
				this.treeType = 1;
			} else {
				this.treeType = 2;
			}
		}
		if (this.treeType == 1) return true;
		return false;
	}

	public String getCodeField() {
		TObject tobject = this.getObject();

		// The code field is the object's code identity; without an object there is none.
		if (tobject != null) return tobject.getCodeIdentity();

		return (null);
	}

}
