/*
 * Maps "buyer", "anonym" and "seller" to fixed tables from integer keys to integer sets, all built
 * in constructors.
 */
package com.cybefen.product;

class SystemProcess30Map extends java.util.HashMap<String, java.util.Map<Integer, java.util.Set<Integer> > >
{
	SystemProcess30Map()
	{
		super();
		this.put("buyer", new BuyerStatusMap(this));
		this.put("anonym", new AnonymStatusMap(this));
		this.put("seller", new SellerStatusMap(this));
	}
}
