/*
 * Maps keys 288, 289 and 290 to fixed integer sets; SystemProcess30Map stores it under "buyer".
 */
package com.cybefen.product;

class BuyerStatusMap extends java.util.HashMap<Integer, java.util.Set<Integer> >
{
	final SystemProcess30Map roleMap ;
	BuyerStatusMap(final SystemProcess30Map o)
	{
		super();
		roleMap = o;
		this.put(288, new BuyerStatus288Set(this));
		this.put(289, new BuyerStatus289Set(this));
		this.put(290, new BuyerStatus290Set(this));
	}
}
