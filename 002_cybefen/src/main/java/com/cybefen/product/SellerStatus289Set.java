/*
 * Set under key 289 in SellerStatusMap, holding only 290.
 */
package com.cybefen.product;

class SellerStatus289Set extends java.util.HashSet<Integer>
{
	final SellerStatusMap sellerMap;
	SellerStatus289Set(final SellerStatusMap o)
	{
		super();
		sellerMap = o;
		this.add(290);
	}
}
