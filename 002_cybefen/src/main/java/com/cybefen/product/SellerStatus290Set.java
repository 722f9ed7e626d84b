/*
 * Set under key 290 in SellerStatusMap, holding only 320.
 */
package com.cybefen.product;

class SellerStatus290Set extends java.util.HashSet<Integer>
{
	final SellerStatusMap sellerMap;
	SellerStatus290Set(final SellerStatusMap o)
	{
		super();
		sellerMap = o;
		this.add(320);
	}
}
