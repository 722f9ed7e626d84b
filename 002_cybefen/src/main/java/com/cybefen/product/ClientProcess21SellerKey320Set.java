package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey320Set extends HashSet<Integer>{
  final OrderMapClosure3x2 owner;

  ClientProcess21SellerKey320Set(OrderMapClosure3x2 owner){
    this.owner = owner;

    this.add(33088);
    this.add(512);
  }
}
