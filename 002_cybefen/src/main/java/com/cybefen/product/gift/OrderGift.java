/*
 * Declares the single operation that grants a gift for a product order, given host and parameters.
 */
package com.cybefen.product.gift;

import com.cybefen.product.ProductOrder;

import java.util.Hashtable;

import net.tekinfo.system.Host;

/**
 * 订单赠送接口
 * */
public interface OrderGift {

	public boolean gift(Host host, ProductOrder order, Hashtable<String, String> parameters);

}
