/*
 * Set listed under key 288 in BuyerStatusMap, holding 289 and 290.
 */
package com.cybefen.product;

class BuyerStatus288Set extends java.util.HashSet<Integer>
{
	final BuyerStatusMap buyerMap;
	BuyerStatus288Set(final BuyerStatusMap o)
	{
		super();
		buyerMap = o;
		this.add(289);	this.add(290);
	}
}
