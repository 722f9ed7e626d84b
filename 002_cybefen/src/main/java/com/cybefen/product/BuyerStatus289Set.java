/*
 * Set listed under key 289 in BuyerStatusMap, holding 290 and 320.
 */
package com.cybefen.product;

class BuyerStatus289Set extends java.util.HashSet<Integer>
{
	final BuyerStatusMap buyerMap;
	BuyerStatus289Set(final BuyerStatusMap o)
	{
		super();
		buyerMap = o;
		this.add(290);	this.add(320);
	}
}
