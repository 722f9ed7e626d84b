/*
 * Serves subject catalog requests through a new SubjectCatalogOp for each call and adds a list
 * query. The query writes the search, sort and paging settings into the parameters and turns the
 * semicolon-separated tags value into an OR filter on catalog_name. It then hands the parameters
 * and that condition to the inherited getList with the command "list".
 */
package com.cybefen.remoting.subject;

import com.cybefen.subject.SubjectCatalogOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.CodeStructureRm;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;
import java.util.Vector;

public class SubjectCatalogRm extends CodeStructureRm {
	
	/**
	 * Parameter key whose value holds the catalog names, separated by semicolons, that filter the
	 * list.
	 */
	public static final String KEY_TAGS = "tags";
	
	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return getSubjectCatalogOp(tokenCode, clientIP, parameters, listener);
	}

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

	protected SubjectCatalogOp getSubjectCatalogOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return new SubjectCatalogOp(tokenCode, clientIP, parameters, listener);
	}
	
	public ObjectResult getCatalogList(String tokenCode, String clientIP,
			String[] keys, String[] values, 
			String quickSearch, String orderName, boolean isDesc, int skip, int count){
		// Keys and values are paired by position into a StringHash, so callers of this overload
		// pass two arrays instead of building the hash themselves.
		StringHash parameters = DataUtility.ArrayToInfo(keys, values);
		return getCatalogList(tokenCode, clientIP, parameters, quickSearch, orderName, isDesc, skip, count);
	}
	
	/**
	 * tags中以分号分隔的目录名按OR条件过滤
	 */
	public ObjectResult getCatalogList(String tokenCode, String clientIP,
			StringHash parameters,
			String quickSearch, String orderName, boolean isDesc, int skip, int count) {
		// A null parameter hash is replaced by an empty one. A non-null hash is changed in place,
		// so the caller will see the search, sort and paging entries written below.
		if (parameters == null) {
			parameters = new StringHash();
		}
		parameters.put("quick-search", quickSearch);
		parameters.put("order", orderName);
		parameters.put("desc", isDesc);
		parameters.put("skip", skip);
		parameters.put("count", count);
		Condition condition = new Condition();
		String catalogs = parameters.get(KEY_TAGS);
		String[] catalogNames = DataUtility.StringToArray(catalogs, ";");
		if (catalogNames != null && catalogNames.length > 0) {
			StringBuilder sbCondition = new StringBuilder();
			Vector<String> names = new Vector<String>();
			// Despite its name, this flag becomes true once a name has been written, so " OR "
			// goes only between names and never before the first one.
			boolean isFrist = false;
			for (String catalogName : catalogNames) {
				// Empty names are skipped without taking a placeholder. If StringToArray yields
				// "a", "" and "b", the text becomes "catalog_name=? OR catalog_name=?" and the
				// bound values are a and b, in the same order.
				if (catalogName == null || catalogName.isEmpty())
					continue;
				if (isFrist) {
					sbCondition.append(" OR ");
				} else {
					isFrist = true;
				}
				sbCondition.append("catalog_name").append("=?");
				names.add(catalogName);
			}
			// When every name was empty or null, the text stays empty and no command is added, so
			// the condition carries no catalog filter.
			if (sbCondition.length() > 0) {
				condition.addCommand(sbCondition.toString(), names);
			}
		}
		return getList(tokenCode, clientIP, parameters, condition, "list");
	}
}
