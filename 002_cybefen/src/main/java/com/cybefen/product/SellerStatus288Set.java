/*
 * Set under key 288 in SellerStatusMap, holding only 290.
 */
package com.cybefen.product;

class SellerStatus288Set extends java.util.HashSet<Integer>
{
	final SellerStatusMap sellerMap;
	SellerStatus288Set(final SellerStatusMap o)
	{
		super();
		sellerMap = o;
		this.add(290);
	}
}
