/*
 * Serves product item requests through a new ProductItemOp for each call. It also extends the base
 * addInfo: when the result text has no order_id entry, one is appended from the item_order field
 * of the object's info.
 */
package com.cybefen.remoting.product;

import com.cybefen.product.ProductItemOp;

import java.io.InputStream;

import net.tekinfo.object.ObjectOp;
import net.tekinfo.remoting.ObjectResult;
import net.tekinfo.remoting.ObjectRm;
import net.tekinfo.system.Host;
import net.tekinfo.system.MessageListener;
import net.tekinfo.util.DataUtility;
import net.tekinfo.util.StringHash;

public class ProductItemRm extends ObjectRm {

	@Override
	protected ObjectOp getObjectOp(String tokenCode, String clientIP, StringHash parameters, MessageListener listener) {
		return getProductItemOp(tokenCode, clientIP, parameters, listener);
	}

	protected ProductItemOp getProductItemOp(String tokenCode, String clientIP, StringHash parameters,
			MessageListener listener) {
		return new ProductItemOp(tokenCode, clientIP, parameters, listener);
	}
	
	@Override
	protected ObjectOp getSupportObjectOp(Host host, String objectName) {
		return null;
	}

	/**
	 * 返回值中没有order_id时，从对象信息的item_order补上
	 */
	@Override
	protected ObjectResult addInfo(ObjectOp objectOp, StringHash parameters, String commandName, InputStream inputStream) {
		// The base class does the actual add first; this method only rewrites the value of the
		// result it returns, and a null result is passed back untouched.
		ObjectResult result = super.addInfo(objectOp, parameters, commandName, inputStream);
		if (result != null) {
			String value = result.getValue();
			// A null value is treated as empty so the contains and endsWith checks below can run.
			// Here the appended text starts with a separator, giving ";order_id=42" for an
			// item_order of 42.
			if (value == null) {
				value = "";
			}
			// This is a plain substring test, so any occurrence of order_id anywhere in the value,
			// including inside a longer key, counts as present and skips the append.
			if (!value.contains("order_id")) {
				StringHash parametersTemp = objectOp.getObjectInfo();
				if (parametersTemp != null) {
					long orderID = DataUtility.StringToLong(parametersTemp.get("item_order"));
					// An item_order that converts to 0 adds nothing. Otherwise, for example, value
					// "a=1" with item_order "42" becomes "a=1;order_id=42", while "a=1;" gets no
					// second separator.
					if (orderID != 0L) {
						StringBuilder sb = new StringBuilder(value);
						if (!value.endsWith(";")) {
							sb.append(";");
						}
						sb.append("order_id").append("=").append(orderID);
						result.setValue(sb.toString());
					}
				}
			}
		}
		return result;
	}
	
}
