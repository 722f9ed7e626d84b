package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey256Set extends HashSet<Integer>{
  final OrderMapClosure3x2 owner;

  ClientProcess21SellerKey256Set(OrderMapClosure3x2 owner){
    this.owner = owner;

    this.add(272);
  }
}
