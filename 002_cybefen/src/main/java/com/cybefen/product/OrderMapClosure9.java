package com.cybefen.product;

class OrderMapClosure9 extends java.util.HashMap<String, java.util.Map<Integer, java.util.Set<Integer> > >
{
	OrderMapClosure9()
	{
		super();
		this.put("buyer", new BuyerStatusMap(this));
		this.put("anonym", new AnonymStatusMap(this));
		this.put("seller", new SellerStatusMap(this));
	}
}
