package com.cybefen.product;

import java.util.HashSet;

class ClientProcess21SellerKey272Set extends HashSet<Integer>{
  final OrderMapClosure3x2 owner;

  ClientProcess21SellerKey272Set(OrderMapClosure3x2 owner){
    this.owner = owner;

    this.add(4368);
    this.add(16);
    this.add(288);
  }
}
