/*
 * Maps 288 and 289 to sets holding 290, and 290 to a set holding 320; stored under "seller".
 */
package com.cybefen.product;

class SellerStatusMap extends java.util.HashMap<Integer, java.util.Set<Integer> >
{
	final SystemProcess30Map roleMap ;
	SellerStatusMap(final SystemProcess30Map o)
	{
		super();
		roleMap = o;
		this.put(288, new SellerStatus288Set(this));
		this.put(289, new SellerStatus289Set(this));
		this.put(290, new SellerStatus290Set(this));
	}
}
