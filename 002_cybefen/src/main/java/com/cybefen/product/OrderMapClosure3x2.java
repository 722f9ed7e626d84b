package com.cybefen.product;

import java.util.HashMap;
import java.util.Set;

class OrderMapClosure3x2 extends HashMap<Integer, Set<Integer>>{
  final OrderMapClosure3 owner;

  OrderMapClosure3x2(OrderMapClosure3 owner){
    this.owner = owner;

    this.put(256,new ClientProcess21SellerKey256Set(this));
    this.put(272,new ClientProcess21SellerKey272Set(this));
    this.put(320,new ClientProcess21SellerKey320Set(this));
  }
}
