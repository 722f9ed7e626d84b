/*
 * Remote endpoint for organization catalog objects that also serves a filtered catalog listing,
 * besides giving a new OrganizationCatalogOp for each request. The listing stores the quick
 * search, sort and paging arguments in the parameter map. An optional ';'-separated "tags" value
 * becomes an OR condition on catalog_name, with one bound value per tag. The map and condition are
 * then passed to the inherited getList with the name "list".
 */
package com.cybefen.remoting.organization;

import com.cybefen.organization.OrganizationCatalogOp;

import net.tekinfo.database.Condition;
import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;
import java.util.Vector;

public class OrganizationCatalogRm extends ObjectRm {

	/**
	 * Parameter key read by getCatalogList. Its value holds exact catalog names separated by ';'.
	 */
	public final static String KEY_TAGS = "tags";

	protected ObjectOp getObjectOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
        return getOrganizationCatalogOp(tokenCode, clientIp, parameters, messageListener);
    }

	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		//Nothing to support!
		return null;
	}

	protected OrganizationCatalogOp getOrganizationCatalogOp(String tokenCode, String clientIp, StringHash parameters, MessageListener messageListener) {
		return new OrganizationCatalogOp(tokenCode, clientIp, parameters, messageListener);
	}

	public ObjectResult getCatalogList(String tokenCode, String clientIp, String[] keys, String[] values, String quickSearch, String order, boolean desc, int skip, int count) {
		// Convenience overload: DataUtility.ArrayToInfo pairs the keys and values into a
		// StringHash, and the map-based overload does the rest.
		return getCatalogList(tokenCode, clientIp, DataUtility.ArrayToInfo(keys, values), quickSearch, order, desc, skip, count);
	}

	public ObjectResult getCatalogList(String tokenCode, String clientIp, StringHash parameters, String quickSearch, String order, boolean desc, int skip, int count) {
		// A null map is swapped for an empty one so the search and paging entries can be stored. A
		// caller's map is modified in place.
		if (parameters == null)
			parameters = new StringHash();
		parameters.put("quick-search", quickSearch);
		parameters.put("order", order);
		parameters.put("desc", desc);
		parameters.put("skip", skip);
		parameters.put("count", count);
		Condition condition = new Condition();
		// Match any of the ';'-separated tags against the catalog name
		String[] tagArray = DataUtility.StringToArray(parameters.get(KEY_TAGS), ";");
		if (tagArray != null && tagArray.length > 0) {
			StringBuilder line = new StringBuilder();
			Vector<String> names = new Vector<String>();
			// Ensures " OR " appears only between terms. Null or empty tags are skipped without
			// setting it. A split giving x and y yields "catalog_name=? OR catalog_name=?" bound
			// to x and y.
			boolean isMoreOfOne = false;
			for (String tag : tagArray) {
				if (tag != null && !tag.isEmpty()) {
					if (isMoreOfOne)
						line.append(" OR ");
					else
						isMoreOfOne = true;
					line.append("catalog_name").append("=?");
					names.add(tag);
				}
			}
			// When no tag was usable, no command is added and the list is not narrowed by name.
			if (line.length() > 0)
				condition.addCommand(line.toString(), names);
		}
		return getList(tokenCode, clientIp, parameters, condition, "list");
	}
}
