/*
 * Operation class paired with ContentClass, taking its object name and code field from
 * ContentClass's constants. Its getCodeStructure override delegates to getContentClass, which
 * wraps a StringHash in a new ContentClass or returns null for null input. The right value 3 is
 * fixed and does not depend on host or user.
 */
package com.cybefen.subject;

import net.tekinfo.object.CodeStructure;
import net.tekinfo.object.CodeStructureOp;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.StringHash;

public class ContentClassOp extends CodeStructureOp {
	public ContentClassOp(Host host) {
		super(host);
	}
	public ContentClassOp(String sendToken,String sendAddress,StringHash parameterList,MessageListener listener) {
		super(sendToken,sendAddress,parameterList,listener);
	}
	public String getObjectName() {
		return ContentClass.OBJECT;
	}
	public String getCodeField() {
		return ContentClass.FIELD_CODE;
	}
	public CodeStructure getCodeStructure(StringHash info) {
		return getContentClass(info);
	}
	protected int _getRight() {
		return 3;
	}
	
	// Get object by information. 
	public ContentClass getContentClass(StringHash info) {
		if (info != null) {
			return new ContentClass(info);
		}
		return null;
	}
}
