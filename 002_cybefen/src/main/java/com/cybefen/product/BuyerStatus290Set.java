/*
 * Set listed under key 290 in BuyerStatusMap, holding 289 and 320.
 */
package com.cybefen.product;

class BuyerStatus290Set extends java.util.HashSet<Integer>
{
	final BuyerStatusMap buyerMap;
	BuyerStatus290Set(final BuyerStatusMap o)
	{
		super();
		buyerMap = o;
		this.add(289);	this.add(320);
	}
}
